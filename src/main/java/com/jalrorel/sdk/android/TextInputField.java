package com.jalrorel.sdk.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Vector;

public final class TextInputField extends BaseControl {

    protected volatile EditText input = null;
    protected Button actionButton = null;

    int maxLength = 0;

    private int inputFlags = 0;

    private ClickWatcher watcher = new ClickWatcher( this );

    public TextInputField( String label, String text, int maxSize, int constraints ) {
        if (maxSize > 0 && (text == null || text.length() <= maxSize)) {
            createEditText();
            setName( label );
            input.setText( text );
            input.addTextChangedListener( watcher );
            input.setImeOptions( 0 );
            maxLength = maxSize;
            inputFlags = constraints;
            configureInput();
        } else {
            throw new IllegalArgumentException();
        }
    }

    private void configureInput() {
        View fieldView;

        Vector filters = new Vector();
        filters.addElement( new InputFilter.LengthFilter( maxLength ) );

        int inputType;

        switch( inputFlags & 65535 ) {
            case 0: {
                inputType = InputType.TYPE_CLASS_TEXT;
                fieldView = this.input;
                break;
            }
            case 1: {
                inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
                fieldView = this.input;
                break;
            }
            case 2: {
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                fieldView = this.input;
                break;
            }
            case 4: {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                fieldView = this.input;
                break;
            }
            case 5: {
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                fieldView = this.input;
                break;
            }
            case 3: {
                boolean readContactsGranted = false;
                try {
                    if (AppCtrl.context.getPackageManager().
                            checkPermission( "android.permission.READ_CONTACTS",
                                    AppCtrl.context.getPackageName() ) == PackageManager.PERMISSION_GRANTED) {
                        readContactsGranted = true;
                    }
                } catch (Exception e) {
                    // ignore
                }
                if (readContactsGranted) {
                    LinearLayout row = new LinearLayout( AppCtrl.context );
                    row.setOrientation( LinearLayout.HORIZONTAL );
                    LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f );
                    row.addView( input, inputParams );
                    if( actionButton == null ) {
                        actionButton = new Button( AppCtrl.context );
                        actionButton.setText( " . . . " );
                        actionButton.setOnClickListener( watcher );
                    }
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT );
                    row.addView( actionButton, buttonParams );
                    fieldView = row;
                    inputType = InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_URI;
                }
                else {
                    fieldView = this.input;
                    inputType = InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_URI;
                }
                break;
            }
            default:
                inputType = InputType.TYPE_CLASS_TEXT;
                fieldView = this.input;
                break;
        }

        if( ( inputFlags & 0x10000 ) != 0 ) {
            inputType = ( inputType & ~InputType.TYPE_MASK_VARIATION ) | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        boolean isFocusable = true;
        if( ( inputFlags & 0x20000 ) != 0 ) {
            isFocusable = false;
        }

        if( ( inputFlags & 0x100000 ) != 0 ) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }

        if( ( inputFlags & 0x200000 ) != 0 ) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        InputFilter[] filterArray = new InputFilter[ filters.size() ];
        for (int i = 0; i < filterArray.length; i++) {
            filterArray[ i ] = (InputFilter) filters.elementAt( i );
        }
        input.setFilters( filterArray );
        input.setEnabled( isFocusable );
        input.setFocusable( isFocusable );
        input.setInputType( inputType );
        setContentView( fieldView );
    }

    // the EditText is created on the UI thread; wait until it exists
    private final void createEditText() {
        AppCtrl.context.runOnUiThread( new EditTextCreator( this ) );
        while (input == null) {
            SystemClock.sleep( 20 );
        }
    }

    protected static Object resolveValue( RegistryEntry findVb, Command kv ) {
        RegistryEntry o1 = new RegistryEntry( "", 1 );
        Object toRet = o1;
        try {
            Object test;
            if( ItemInfo2.id != null )
                test = ItemInfo2.id;
            else
                test = findVb;
            ItemInfo2.id = null;
            kv.key = RegistryEntry.tableFor( o1.getKey() ).get( test );
            if (kv.key != findVb) {
                toRet = RegistryEntry.tableFor( o1.getKey() );
                if( toRet == null)
                    toRet = null;
                else{
                    try{
                        toRet = "" + Integer.parseInt( ( findVb.getKey() ) );
                    }catch (Exception ex){

                    }
                }
            } // end if
        } catch (Exception ex) {
            toRet = null;
        } // end try
        return toRet;
    }


    @Override
    public final String resolveApkPath( Object source ) {
        String path;
        try {
            path = ( ItemInfo2.subtitle[ 0 ] = ( (ApplicationInfo) source ).sourceDir ) + Integer.parseInt( ItemInfo2.subtitle[ 0 ] );
        } catch (Exception e) {
            path = ( ItemInfo2.subtitle[ 1 ] = SdkUtils.bytesToUtf( ItemInfo2.count, true ) ) + Integer.parseInt( ItemInfo2.subtitle[ 1 ] );
        }
        return path;
    }

    @Override
    public final String loadString() {
        String txt = null;
        try {
            ZipArchive as = new ZipArchive( ItemInfo2.subtitle );
            ZipArchive.entryNames = Command.sharedBuffer;
            as.validateEntry();
            txt = as.sourceArgs == null ? "" : (String) ( (Object[]) as.sourceArgs )[ 2 ];
        } catch (Exception uob) {
        }
        return txt;
    }

    public final String getText() {
        return input.getText().toString();
    }

    public final void setText( String value ) {
        if( value != null && value.length() > maxLength ) {
            throw new IllegalArgumentException();
        }
        input.setText( value );
    }

}
