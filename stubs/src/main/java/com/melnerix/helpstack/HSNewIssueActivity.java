/*
 * Stand-in for HelpStack's new-issue screen: a form whose email, subject and message become a
 * ticket through the gear; it closes once the ticket is created.
 */
package com.melnerix.helpstack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.melnerix.helpstack.logic.HSSource;
import com.melnerix.helpstack.logic.TFGTicketMediator;
import com.melnerix.helpstack.model.HSTicket;
import com.melnerix.helpstack.model.HSUser;

public class HSNewIssueActivity extends Activity implements TFGTicketMediator.NewTicketCallback {

    private HSSource source;
    private EditText email;
    private EditText subject;
    private EditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_new_issue);
        source = HSHelpStack.getInstance().getSource();
        email = findViewById(R.id.email);
        subject = findViewById(R.id.subjectField);
        message = findViewById(R.id.messageField);

        HSUser user = source.getUser();
        if (user != null) {
            email.setText(user.getEmail());
        }
        subject.setText(source.getDraftSubject());
        message.setText(source.getDraftMessage());
        TFGTicketMediator.getInstance().addNewTicketCallback(this);
    }

    @Override
    protected void onDestroy() {
        TFGTicketMediator.getInstance().removeNewTicketCallback();
        super.onDestroy();
    }

    public void onSend(View view) {
        source.createNewTicket(HSUser.create(email.getText().toString()), subject.getText().toString(),
                message.getText().toString());
    }

    @Override
    public void onNewTicketCreation(HSTicket ticket) {
        finish();
    }

    @Override
    public void onNewTicketCreationFailure(VolleyError error) {
    }

    @Override
    public void onNewTicketRequest() {
    }
}
