/*
 * Stand-in for HelpStack's help screens (home, section and article activities): the sections from
 * the gear, a section's articles, an article's text, and on the home screen the way to the new-issue
 * form when report-issue is shown.
 */
package com.melnerix.helpstack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melnerix.helpstack.logic.OnFetchedArraySuccessListener;
import com.melnerix.helpstack.model.HSKBItem;

public class HSHelpActivity extends Activity {

    private static final String EXTRA_ITEM = "item";

    private HSHelpStack helpStack;
    private HSKBItem item;
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpStack = HSHelpStack.getInstance();
        item = (HSKBItem) getIntent().getSerializableExtra(EXTRA_ITEM);

        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);

        if (item == null) {
            if (helpStack.isShowReportIssue()) {
                Button report = new Button(this);
                report.setText("Report an issue");
                report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(HSHelpActivity.this, HSNewIssueActivity.class));
                    }
                });
                list.addView(report);
            }
        } else if (item.isArticle()) {
            setTitle(item.getSubject());
            addText(item.getBody());
            helpStack.getSource().setLastArticleSeen(item.getId());
            helpStack.getListener().onViewArticle(item.getId());
            return;
        } else {
            setTitle(item.getSubject());
            helpStack.getSource().setLastSectionSeen(item.getId());
        }

        helpStack.getGear().fetchKBArticle("help", item, helpStack.getRequestQueue(), new OnFetchedArraySuccessListener() {
            @Override
            public void onSuccess(Object[] items) {
                for (Object each : items) {
                    final HSKBItem child = (HSKBItem) each;
                    addText(child.getSubject()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(HSHelpActivity.this, HSHelpActivity.class).putExtra(EXTRA_ITEM, child));
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                addText("Help is not available right now.");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFinishing()) {
            return;
        }
        if (item == null) {
            helpStack.getListener().onCloseHelp();
        } else if (item.isArticle()) {
            helpStack.getListener().onCloseArticle(item.getId());
        }
    }

    private TextView addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        list.addView(view);
        return view;
    }
}
