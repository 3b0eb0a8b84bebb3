/*
 * Builds one ViewPager page per news item in a JSON array. Each page holds a title, HTML-derived
 * text and a picture, plus video, audio, document and author parts when their links are present,
 * and a favourite checkbox. Video and document links open through ACTION_VIEW intents. Audio is
 * coordinated through shared static state: Resource.audio_play_id holds the numeric nId of the
 * playing item (0 for none), the static svc intent starts and stops BackgroundSoundService, and
 * page_view keeps the page showing pause so it can be switched back when another item starts.
 * Favourites are read and written in the news_favorite table through DBHelper, matched on nId, and
 * tab titles come from each item's title.
 */
package com.velvatix.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.bgradio.BackgroundSoundService;
import com.evsabex.radiotv.R;
import com.astuetz.viewpagertabs.ViewPagerTabProvider;
import com.velvatix.app.ATXLog;
import com.velvatix.app.AppLocalStorage;
import com.velvatix.app.Resource;
import com.velvatix.app.Tost;
import com.velvatix.db.DBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPageFlipperAdapter extends PagerAdapter implements ViewPagerTabProvider {

    protected transient Activity act;
    /**
     * Static, so every adapter instance shares it, and each constructor replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * Source items: a page's position indexes this array, it is handed to DBHelper for the
     * favourite lookup, and it must be non-empty before a favourite is added.
     */
    JSONArray jarray;
    private final String TABLE_NAME = "news_favorite";
    /**
     * Holds the page that shows pause for the playing item: the one tapped, or one built later.
     */
    public static View page_view;
    /**
     * Static and created on the first audio tap, then reused by every page and adapter instance,
     * so stopService on it stops the service whichever page started it; each start overwrites its
     * extras with the current item's link and name.
     */
    private static Intent svc;
    ResizeImageLoader image_loader;

    public NewsPageFlipperAdapter(Activity act, JSONArray jarray) {

        this.act = act;
        this.jarray = jarray;
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Built with the application context rather than the activity.
        image_loader = new ResizeImageLoader(AppLocalStorage.getAppContext());
    }

    @Override
    public int getCount() {

        return jarray.length();
    }

    public void changeData() {
    }

    @Override
    public Object instantiateItem(View container, int position) {

        // A fresh layout is inflated with no parent for every position; pages are not recycled.
        View vi = inflater.inflate(R.layout.knowledge_detail_inf, null);
        try {

            JSONObject jb = jarray.getJSONObject(position);
            // On success setView returns the same view filled in; if the item cannot be read, the
            // empty inflated layout is still added, so the pager gets a page for every position.
            vi = setView(vi, jb);
        } catch (JSONException e) {
            ATXLog.addError(e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            ATXLog.addError(e.toString());
        }

        ((ViewPager) container).addView(vi, 0);
        return vi;
    }

    private View setView(View vi, JSONObject jb) {
        StringBuilder sb = new StringBuilder();
        try {

            ((TextView) vi.findViewById(R.id.category_txt)).setText(getValueFromJObj(jb, "title"));

            // Title, a blank line, then shortDesc. The Html.fromHtml output is concatenated into a
            // String, so its styling is dropped and only the text stays; for title "A" and
            // shortDesc "<b>B</b>" the text becomes "A\n\nB\n".
            sb.append(getValueFromJObj(jb, "title") + "\n\n");
            sb.append(Html.fromHtml(getValueFromJObj(jb, "shortDesc")) + "\n");


            ((TextView) vi.findViewById(R.id.title_list)).setText(sb.toString());

            // Empties the builder so it can be reused for the full description.
            sb.delete(0, sb.length());
            sb.append(Html.fromHtml(getValueFromJObj(jb, "fullDesc")));
            ((TextView) vi.findViewById(R.id.desc_list)).setText(sb.toString());

            //setting image
            String img_path = getValueFromJObj(jb, "bigPic");
            // The picture is loaded only for a non-blank bigPic containing "http", otherwise the
            // layout's own image stays; the bitmap is cleared and the view tagged with the URL
            // before the loader is asked to display it.
            if (img_path != null && !img_path.trim().equals("") && img_path.contains("http")) {
                ImageView img = (ImageView) vi.findViewById(R.id.prog_image);
                img.setImageBitmap(null);
                img.setTag(img_path);
                image_loader.DisplayImage(img_path, act, img);
            }

            //setting video
            final String video_link = getValueFromJObj(jb, "video");
            // The video block is shown only for a non-empty link containing "http"; the frame, its
            // image and its play button each open the same link with an ACTION_VIEW intent.
            if (!video_link.equals("") && video_link.contains("http")) {
                ((FrameLayout) vi.findViewById(R.id.video)).setVisibility(View.VISIBLE);

                ((FrameLayout) vi.findViewById(R.id.video)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(video_link));
                        act.startActivity(intent);
                    }
                });

                ((ImageView) vi.findViewById(R.id.video_img)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(video_link));
                        act.startActivity(intent);
                    }
                });

                ((Button) vi.findViewById(R.id.video_play)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(video_link));
                        act.startActivity(intent);
                    }
                });
            }

            //setting audio
            String audio_link = getValueFromJObj(jb, "audio");
            // The audio block is shown only for a non-empty link containing "http".
            if (!audio_link.equals("") && audio_link.contains("http")) {
                ((RelativeLayout) vi.findViewById(R.id.audio)).setVisibility(View.VISIBLE);

                int id = 0;
                int play_id = Resource.audio_play_id;
                // nId becomes a number only when it is all digits: "12" gives 12, while "12a" or
                // "" leaves id at 0, so no icon is set here and taps do nothing.
                final String news_id = getValueFromJObj(jb, "nId").trim();
                if (news_id.matches("[0-9]+"))
                    id = Integer.parseInt(news_id);

                if (id > 0) {
                    // Initial icon: play when nothing is playing, pause when this item is the one
                    // playing; when another item plays, the layout's own icon is kept.
                    if (play_id == 0) {

                        ((Button) vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_play));
                    } else if (play_id == id) {

                        // Remember this page so that starting a different item later can switch
                        // its button back to play.
                        page_view = vi;
                        ((Button) vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_pause));
                    }
                }

                ((Button) vi.findViewById(R.id.audio_play)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // Created once and then shared, as described at the field.
                            if (svc == null)
                                svc = new Intent(act, BackgroundSoundService.class);

                            // State is read again at tap time because Resource.audio_play_id may
                            // have changed since the page was built, for example after another
                            // page started playing.
                            int id = 0;
                            int play_id = Resource.audio_play_id;

                            String news_id = getValueFromJObj(jb, "nId").trim();
                            if (news_id.matches("[0-9]+"))
                                id = Integer.parseInt(news_id);

                            if (id > 0) {
                                // Nothing playing: record link and name in Resource, pass them as
                                // stream_link and stream_name extras, start the service, show
                                // pause and store this item's id as the one playing.
                                if (play_id == 0) {

                                    if (svc != null) {
                                        Resource.streaming_link = audio_link;
                                        Resource.streaming_name = getValueFromJObj(jb, "title");
                                        Bundle bund = new Bundle();
                                        bund.putString("stream_link", audio_link);
                                        bund.putString("stream_name", getValueFromJObj(jb, "title"));
                                        svc.putExtras(bund);
                                        act.startService(svc);
                                        page_view = vi;
                                        ((Button) vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_pause));
                                        Resource.audio_play_id = id;
                                    }
                                } else if (play_id == id) {
                                    if (id == play_id) {
                                        if (svc != null) {
                                            if (isMyServiceRunning()) {
                                                act.stopService(svc);

                                                ((Button) vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_play));
                                                Resource.audio_play_id = 0;
                                            } else {
                                                Tost.tost("Please wait");
                                            }
                                        }
                                    }
                                } else if (play_id > 0) {
                                    if (play_id != id) {
                                        if (svc != null) {
                                            act.stopService(svc);
                                            Resource.audio_play_id = 0;
                                            Resource.streaming_link = audio_link;
                                            Resource.streaming_name = getValueFromJObj(jb, "title");
                                            Bundle bund = new Bundle();
                                            bund.putString("stream_link", audio_link);
                                            bund.putString("stream_name", getValueFromJObj(jb, "title"));
                                            svc.putExtras(bund);
                                            act.startService(svc);
                                            // The page that was playing shows play again.
                                            if (page_view != null)
                                                ((Button) page_view.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_play));
                                            page_view = vi;
                                            ((Button) vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_pause));
                                            Resource.audio_play_id = id;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Failures are only logged, so any state changed before the failing
                            // step stays as it was set.
                            ATXLog.addError(e.toString());
                        }
                    }
                });
            }

            //setting download
            final String download_link = getValueFromJObj(jb, "doc");
            // The download button appears only for a non-empty doc link containing "http" and
            // opens it with an ACTION_VIEW intent.
            if (!download_link.equals("") && download_link.contains("http")) {
                ((Button) vi.findViewById(R.id.download)).setVisibility(View.VISIBLE);
                ((Button) vi.findViewById(R.id.download)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(download_link));
                        act.startActivity(intent);
                    }
                });
            }

            //setting author
            String author = getValueFromJObj(jb, "uFname");
            // The bottom bar with author and publish date is shown only when uFname is non-empty.
            if (!author.equals("")) {
                ((RelativeLayout) vi.findViewById(R.id.bottom)).setVisibility(View.VISIBLE);
                ((TextView) vi.findViewById(R.id.author)).setText(author);
                ((TextView) vi.findViewById(R.id.date)).setText(getValueFromJObj(jb, "date_publish"));
            }

            //setting favorite
            String n_id = getValueFromJObj(jb, "nId");
            DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
            // nId is quoted with sqlEscapeString before it goes into the where clause; any
            // returned row marks the item as a favourite.
            JSONArray jrr = dbh.getRecord("nId = " + DatabaseUtils.sqlEscapeString(n_id));
            if (jrr != null && jrr.length() > 0) {
                ((CheckBox) vi.findViewById(R.id.favorite)).setChecked(true);
            }

            // Listeners are attached after the checkbox is set from the database, so that initial
            // setChecked does not trigger a database write.
            setListener(vi, jb);
        } catch (JSONException e) {
            ATXLog.addError(e.toString());
        } catch (Throwable t) {
            // any other failure is logged and the page is still shown
            ATXLog.addError(t.toString());
        }
        return vi;
    }

    /**
     * Wraps the item in a one-element array so DBHelper works on this item alone.
     */
    private void setListener(View vi, final JSONObject jb) {

        final JSONArray array = new JSONArray();
        array.put(jb);

        ((CheckBox) vi.findViewById(R.id.favorite)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, array);
                    dbh.createTable();
                    // The guard tests the adapter's full array, not the one-element array handed
                    // to DBHelper.
                    if (jarray != null && jarray.length() > 0) {
                        dbh.addRecord();
                    }
                } else {
                    // Unchecking deletes rows whose nId matches this item's escaped nId.
                    DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, array);
                    try {
                        dbh.deleteCategory("nId = " + DatabaseUtils.sqlEscapeString(getValueFromJObj(jb, "nId")));
                    } catch (JSONException e) {
                        ATXLog.addError(e.toString());
                    }
                }
            }
        });

    }

    @Override
    public void destroyItem(View container, int position, Object view) {

        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Pages are keyed by their own views, so identity is the match.
        return view == object;
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returns no state, and restoreState ignores what it is given, so pages are rebuilt from
        // jarray.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Tab title for a page: the item's title, or "" if the item cannot be read.
     */
    @Override
    public String getTitle(int position) {

        String title = "";
        try {

            JSONObject jb = jarray.getJSONObject(position);
            title = getValueFromJObj(jb, "title");
        } catch (JSONException e) {
            ATXLog.addError(e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            ATXLog.addError(e.toString());
        }
        return title;
    }

    /**
     * Returns "" when the key is missing or holds JSON null, otherwise the value as trimmed text;
     * org.json turns a number into text, so 12 becomes "12".
     */
    private String getValueFromJObj(JSONObject jb, String key) throws JSONException {
        String returnstring = "";
        if (!jb.isNull(key)) {
            returnstring = jb.getString(key).trim();
        }
        return returnstring;
    }

    /**
     * Scans every running service, with the limit set to Integer.MAX_VALUE, for one whose class
     * name matches BackgroundSoundService.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundSoundService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
