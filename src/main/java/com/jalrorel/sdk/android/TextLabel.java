package com.jalrorel.sdk.android;

import android.widget.TextView;

public final class TextLabel extends BaseControl
{
    public static Object keyHolder = TextLabel.keyBytes;
    public static final byte[] keyBytes;

    private TextView label = new TextView( AppCtrl.context );
    private int flags = 0;
    private ItemInfo2 state = ItemInfo2.getInstance();

    static
    {
        keyBytes = new byte[]{ (byte) 35, (byte) 17, (byte) -14, (byte) -31, (byte) 35, (byte) 17, (byte) -12, (byte) 68, (byte) 35, (byte) 25, (byte) -15, (byte) -1, (byte) SdkConstants.markerByte, (byte) -19 };
    }

    public TextLabel( String id, String text )
    {
        this( id, text, 0 );
    }

    public TextLabel( String id, String text, int flags )
    {
        this.flags = flags;
        setName( id );
        event = new Command( SdkUtils.bytesToUtf( SdkData.labelData, true ), 4, 0
        );

        label.setClickable( false );
        label.setOnTouchListener( new TouchBlocker() );
        label.setText( text );
        applyStyle();
        setContentView( label );
    }

}
