/*
 * Pairs a recording's url, type and duration text with the three widgets that play it. getUrl and
 * getPath read url, setUrl and setPath write it, and getTitle returns the duration text.
 */
package com.dalralio.lawyerapp.model;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 订单详情里的一段录音，连同播放它的控件
 */
public class VideoItem {
    private String url;
    private String type;    // 1 客户录音，2 被告知人录音
    private String duration;    // 时长文字，如 1:05

    /**
     * These are public and null until a caller assigns them; this class never sets or reads them.
     */
    public ImageView playButton;
    public SeekBar seekBar;
    public TextView timeText;

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
