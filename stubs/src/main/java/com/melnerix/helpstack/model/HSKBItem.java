/*
 * Stand-in for HelpStack's knowledge-base item (com.melnerix.helpstack.model.HSKBItem): a section or
 * an article.
 */
package com.melnerix.helpstack.model;

import java.io.Serializable;

public class HSKBItem implements Serializable {

    private String id;
    private String subject;
    private String body;
    private boolean article;

    public static HSKBItem createForSection(String id, String subject) {
        HSKBItem item = new HSKBItem();
        item.id = id;
        item.subject = subject;
        return item;
    }

    public static HSKBItem createForArticle(String id, String subject, String body) {
        HSKBItem item = createForSection(id, subject);
        item.body = body;
        item.article = true;
        return item;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public boolean isArticle() {
        return article;
    }
}
