package com.jalrorel.sdk.android;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

final class SaveClickListener implements View.OnClickListener {

  private MessageForm owner;

  private final EditText titleField;
  private final EditText bodyField;
  private final Spinner spinner;

  SaveClickListener (
      MessageForm owner,
      EditText titleField,
      EditText bodyField,
      Spinner spinner)
  {
    this.owner = owner;
    this.titleField = titleField;
    this.bodyField = bodyField;
    this.spinner = spinner;
  }

  @Override
  public final void onClick (View v)
  {
    String titleText = titleField.getText().toString();
    String bodyText = bodyField.getText().toString();
    int levelValue = spinner.getSelectedItemPosition();
    owner.sender.send(
      owner.formId,
      owner.formTag,
      titleText,
      bodyText,
      owner.metaName,
      owner.metaValue,
      owner.attachment
    );

    // update previously saved state
    owner.lastTitle = titleText;
    owner.lastBody = bodyText;
    owner.lastLevel = levelValue;
  }
}
