/*
 * Holds a video response: status, message, adtime and a list of entries, each with name, link and
 * code.
 */
package com.telsano.video;

import java.util.ArrayList;

public class VideoItem {
    public String status="";
    public String message="";
    public String adtime="";
    public ArrayList<Content> content=new ArrayList<Content>();
    public class Content {
        public String name="";
        public String link="";
        public String code="";
    }
}
