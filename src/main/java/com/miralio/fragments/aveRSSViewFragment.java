/*
 * Lists an RSS feed by item title. readFeed fills parallel title and link lists from the feed at
 * the screen's URL. The list shows the titles, and a tap opens the link at the same index through
 * an ACTION_VIEW intent. If the device is offline or the read fails, a message is shown and the
 * list keeps whatever was read.
 */
package com.miralio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miralio.activities.aveRSSView;
import com.miralio.preview.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the RSS feed at the screen's URL by title; a row opens its link.
 */
public class aveRSSViewFragment extends ScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_list, container, false);
        loadScreen(view, aveRSSView.class);

        // Titles and links are filled in step, one entry each per item, so a row position indexes
        // both.
        ArrayList<String> titles = new ArrayList<String>();
        final ArrayList<String> links = new ArrayList<String>();
        // Because of the short-circuit, the feed is read only when connected. Being offline and a
        // failed read give the same message.
        if (!networkHelper.isConnected() || !readFeed(screenModel.getURL(), titles, links)) {
            showMessage(R.string.please_check_your_internet_connection);
        }
        // If reading stopped early, the list still shows the items added before the failure.
        setList((ListView) view.findViewById(R.id.screen_list), titles, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The link is parsed as a URI and handed to whatever app handles ACTION_VIEW for
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
            }
        });
        return view;
    }

    /**
     * Reads each item's title and link of the feed; false when it can't be read.
     */
    private boolean readFeed(String url, ArrayList<String> titles, ArrayList<String> links) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                String title = null;
                String link = null;
                // Events are walked until END_DOCUMENT. title and link hold the last values seen,
                // and an item's end records them as a pair.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // The channel's own title also lands in title, but an item's title comes after
                    // it and replaces it before that item ends. For example, with a channel title
                    // "News" and an item title "A", the item is recorded as "A".
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("title")) {
                        // nextText moves the parser past this element's text to its end tag.
                        title = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && parser.getName().equals("link")) {
                        link = parser.nextText();
                    } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                        titles.add(title);
                        links.add(link);
                    }
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
