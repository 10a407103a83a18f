/*
 * Gson model of the FAQ reply: a status string and a list of entries.
 */
package com.telsano.faq;

import java.util.ArrayList;

public class FAQItem {
    public class Content {
        public String title, answer, type;
    }

    public String status;
    public ArrayList<Content> content;
}
