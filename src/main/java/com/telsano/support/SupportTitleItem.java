/*
 * Models the support title reply: each entry of the content array becomes an inner Content that
 * holds that entry's name.
 */
package com.telsano.support;

import java.util.ArrayList;

/**
 * Gson target for the support title reply: a content array of title names.
 */
public class SupportTitleItem {
    public class Content {
        public String name;
    }

    public ArrayList<Content> content;
}
