/*
 * Runs a contact pick off the UI thread. It requests a phone entry through
 * AppCtrl.getActivityResult, queries the returned URI and reads the number column of the first
 * row. onPostExecute then writes a found number into the owner's input field; any failure leaves
 * the result null, so nothing is written.
 */
package com.jalrorel.sdk.android;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.Contacts;

final class ContactPicker extends AsyncTask
{
    private ClickWatcher target;

    ContactPicker(ClickWatcher target)
    {
        this.target = target;
    }

    @Override
    protected final Object doInBackground(Object p[])
    {
        String result = null;
        try
        {
            Intent pickEvent = AppCtrl.getActivityResult(new Intent("android.intent.action.PICK", Contacts.Phones.CONTENT_URI));
            if(pickEvent != null)
            {
                Cursor contactsCursor = AppCtrl.context.getContentResolver().query(pickEvent.getData(), null, null, null, null);
                if(contactsCursor != null && contactsCursor.moveToFirst())
                    result = contactsCursor.getString(contactsCursor.getColumnIndex("number"));

                contactsCursor.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        if(result != null)
            try
            {
                // Exceptions from a missing owner or input field are swallowed.
                target.owner.input.setText((String)result);
            }
            catch(Exception _ex) { }
    }
}
