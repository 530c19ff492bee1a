/*
 * Mutable holder for a video's URL, title, list index and count; count is an Integer, so getCount
 * returns null until setCount is called, while index defaults to 0.
 */
package com.app.videoapp.api;

public class VideoRecord {
    String url,title;
    int index;
    Integer count;

        public Integer getCount() {
                return count;
        }

    public void setIndex(int index) {
                this.index = index;
        }


        public void setCount(Integer count) {
                this.count = count;
        }

        public void setTitle(String title) {
        this.title = title;
    }


    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
    }
}
