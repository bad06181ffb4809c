/*
 * Shows the adverts list. loadAdverts joins advert-type Messages rows with their Adverts rows that
 * still have a positive CurrentBalance and binds the cursor to a VoucherAdapter-style
 * VoicemailAdapter, or shows the empty-state layout when no rows match. playVoicemail toggles
 * playback through a single VoicemailPlayer: if one is playing it is stopped and the list is
 * reloaded, and no new playback starts. The views, database handles, adapter and player are
 * static, so all instances share them. onCreateView must set the views before loadAdverts runs,
 * and onResume ensures that order. The other methods turn stored timestamps into display text and
 * set a caller's Date to the same moment.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.MessageUtils;
import com.peltadex.android.horizoncalllibrary.ResourceStrings;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.model.MessageType;
import com.peltadex.android.horizoncalllibrary.task.TaskParams;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ActiveAdvertsFragment extends Fragment {
    final static String TAG = ActiveAdvertsFragment.class.getName();

    protected static DatabaseHelper databaseHelper = null;
    protected static SQLiteDatabase database = null;

    protected static ListView advertsList = null;
    protected static RelativeLayout noAdvertsLayout = null;
    
    /**
     * Owns the open query cursor; loadAdverts closes it before replacing the adapter.
     */
    protected static VoicemailAdapter adapter;

    /**
     * At most one player at a time; stopPlayer checks it and playVoicemail replaces it.
     */
    protected static VoicemailPlayer player = null;

    public ActiveAdvertsFragment() {
    }

    /**
     * Shared by every instance; formatMessageTime sets their time zone to the current default on
     * each call.
     */
    protected final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM H:mm", Locale.getDefault());
    protected final static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());

    /**
     * Reads a digit timestamp by zero-based position: digits 2-3 month, 4-5 day, 6-7 hour, 8-9
     * minute and 10-11 second. It therefore needs at least twelve digits and a month from 01 to
     * 12. The hour is shifted by the whole hours of the local zone and DST offset, and Calendar
     * rolls any overflow, so hour 23 with a +2 offset becomes 1 on the next day. chatTime is set
     * to that local moment. The result is "H:mm" when the raw day and month match today's (the
     * year is not compared), otherwise "H:mm ,dd Mon".
     */
    public static String formatTimestamp(long dateTimeDigits, Date chatTime) {
        String timestamp = String.valueOf(dateTimeDigits);
        String timeHours = timestamp.substring(6, 8);
        String timeMinutes = timestamp.substring(8, 10);
        String timeSeconds = timestamp.substring(10, 12);
        String timeMonth = timestamp.substring(2, 4);
        String[] months = new DateFormatSymbols().getMonths();
        String month = months[Integer.valueOf(timeMonth).intValue() - 1];
        // Keeps only the first three characters of the locale's month name; names of three or
        // fewer characters stay whole.
        if (month.length() > 3) {
            month = month.substring(0, 3);
        }
        String timeDay = timestamp.substring(4, 6);
        Calendar now = new GregorianCalendar();
        Integer nowDay = now.get(Calendar.DAY_OF_MONTH);
        Integer nowMonth = now.get(Calendar.MONTH); // Note: zero based!
        boolean sameday = false;
        if (nowDay == Integer.valueOf(timeDay)) {
            // Raised by one to match the 1-based month digits of the timestamp.
            nowMonth += 1;
            if (nowMonth == Integer.valueOf(timeMonth)) {
                sameday = true;
            }
        }
        Calendar localTime = Calendar.getInstance(TimeZone.getDefault());
        int offset = localTime.get(Calendar.ZONE_OFFSET) + localTime.get(Calendar.DST_OFFSET);
        // Integer division drops part hours, so a +5:30 zone adds only 5.
        int hours = offset / (60 * 60 * 1000);
        timeHours = String.valueOf(Integer.valueOf(timeHours) + hours);
        localTime.set(localTime.get(Calendar.YEAR), Integer.valueOf(timeMonth) - 1, Integer.valueOf(timeDay), Integer.valueOf(timeHours),
                Integer.valueOf(timeMinutes), Integer.valueOf(timeSeconds));
        // HOUR_OF_DAY has no leading zero, so nine o'clock gives "9", while minutes keep their two
        // raw digits.
        timeHours = String.valueOf(localTime.get(Calendar.HOUR_OF_DAY));

        chatTime.setTime(localTime.getTime().getTime());

        return timeHours + ":" + timeMinutes + (sameday ? "" : " ," + timeDay + " " + month);
    }

    /**
     * A positive count gives for example "45 secs"; zero or a negative count gives an empty
     * string, so nothing is shown.
     */
    protected String formatSeconds(int seconds) {
        if (seconds > 0) {
            return seconds + " secs";
        } else {
            return "";
        }
    }

    /**
     * Parses timeString, and receiptTimeString if it has text, as "yyyy-MM-dd HH:mm:ss" by turning
     * colons into hyphens, and sets chatTime to the parsed time. It then renders the time with
     * DateUtils: time only when MessagesActivity.isToday reports true, otherwise with an
     * abbreviated date. The receipt time is appended in parentheses only when the two times are
     * more than a minute apart. On any exception the result is timeString after the colon swap.
     */
    public String formatMessageTime(String timeString, String receiptTimeString, Date chatTime) {
        TimeZone tz = TimeZone.getDefault();
        timeFormat.setTimeZone(tz);
        dateTimeFormat.setTimeZone(tz);

        String result;
        try {
            timeString = timeString.replace(":", "-");

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
            Date date = simpleDateFormat.parse(timeString);
            chatTime.setTime(date.getTime());
            long timeLong = date.getTime();

            int flags = MessagesActivity.isToday(date) ? DateUtils.FORMAT_SHOW_TIME
                    : DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
            String receiptText = "";
            if (MessageUtils.hasText(receiptTimeString)) {
                String r = receiptTimeString.replace(":", "-");

                SimpleDateFormat simpleDateFormatReceipt = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
                Date receiptDate = simpleDateFormatReceipt.parse(r);
                long receiptTimeLong = receiptDate.getTime();
                if (isOverAMinuteApart(date, receiptDate)) {
                    // Both times are shifted by the default zone's offset at that instant before
                    // DateUtils formats them.
                    receiptText = " (" + DateUtils.formatDateTime(getActivity(), receiptTimeLong + TimeZone.getDefault().getOffset(receiptTimeLong), flags)
                            + ")";
                }
            }
            String timeText = DateUtils.formatDateTime(getActivity(), timeLong + TimeZone.getDefault().getOffset(timeLong), flags);
            Calendar localTime = Calendar.getInstance(TimeZone.getDefault());
            int offset = localTime.get(Calendar.ZONE_OFFSET);
            int hours = (localTime.get(Calendar.DST_OFFSET) + offset) / (60 * 60 * 1000);
            // After the display text is built, chatTime's hour is raised by the zone plus DST
            // offset in whole hours, so +1 turns 14 into 15; Date.setHours rolls values past 23
            // into the next day.
            chatTime.setHours(hours + Integer.valueOf(chatTime.getHours()));
            result = timeText + receiptText;
        } catch (Exception e) {
            result = timeString;
            Session.logInfo(TAG, "Bad Date");
        }
        return result;
    }

    /**
     * Runs the join on every call and swaps in a new adapter only when rows exist. With no rows
     * the list keeps its previous adapter and only the empty layout is made visible. Errors are
     * logged, never thrown.
     */
    public void loadAdverts() {
        Cursor cursor;

        try {
            databaseHelper = DatabaseHelper.getInstance();
            database = databaseHelper.getWritableDatabase();

            String sql = "SELECT * FROM Messages, Adverts WHERE "
                    + DatabaseHelper.qualify("Messages", "Type") + "=" + (int) MessageType.Advert.getCode() + " AND "
                    + DatabaseHelper.qualify("Messages", "_id") + "=" + DatabaseHelper.qualify("Adverts", "fMessageID") + " AND "
                    + DatabaseHelper.qualify("Adverts", "CurrentBalance") + " > 0";

            cursor = database.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
            	noAdvertsLayout.setVisibility(View.GONE);
                if (adapter != null) {
                    // Closes the previous cursor before the new adapter replaces it, so only one
                    // query cursor stays open.
                    adapter.getCursor().close();
                }
                adapter = new VoicemailAdapter(this,  getActivity(), cursor);
                
                advertsList.setAdapter(adapter);
                
            } else {
            	noAdvertsLayout.setVisibility(View.VISIBLE);
                // No adapter takes an empty cursor, so it is closed here.
                cursor.close();
            }
        } catch (Exception e) {
            Session.logError(TAG, "Messages Table error!", e);
        }
    }

    /**
     * Acts as a toggle. A playing player is stopped and the list reloaded. Otherwise, if from is
     * not null, a new VoicemailPlayer is built from the position, layout, bubble and file
     * arguments and executed with no task parameters. Failures are logged and shown on from as a
     * playback error.
     */
    public void playVoicemail(Activity from, int position, int layoutResource, boolean addToPlayer, int bubbleId, String fileName) {
        try {

            if (stopPlayer()) {
                refresh();
            } else {
                if (from != null) {
                    player = new VoicemailPlayer(this, position, layoutResource, addToPlayer, bubbleId, fileName, false);

                    player.execute(new TaskParams[0]);
                }
            }
        } catch (Exception e) {
            Session.logError(TAG, "PlayVoicemail Exception", e);
            MainActivity.showErrorMessage(from, ResourceStrings.voicemailPlaybackError);
        }
    }

    /**
     * Seconds are truncated, so a gap of 60.9 s counts as 60 and returns false, while 61 s returns
     * true; the order of the dates does not matter.
     */
    protected boolean isOverAMinuteApart(Date date1, Date date2) {
        long diff = Math.abs(date1.getTime() - date2.getTime());
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        return (seconds > 60);
    }

    /**
     * Wraps loadAdverts so callers such as playVoicemail never see an exception from the reload.
     */
    protected void refresh() {
        try {
            this.loadAdverts();
        } catch (Exception e) {
            Session.logError(TAG, "Exception updating screen", e);
        }
    }

    /**
     * True only when a player exists and was playing, which tells playVoicemail to refresh instead
     * of starting playback.
     */
    public boolean stopPlayer() {
        if (player != null && player.isPlaying()) {
            player.stop();
            return true;
        }
        return false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the views in the static fields that loadAdverts depends on.
        View root = inflater.inflate(LayoutResources.active_adverts_fragment, container, false);
        advertsList = (ListView)root.findViewById(IdResources.listViewAdverts);
        noAdvertsLayout = (RelativeLayout) root.findViewById(IdResources.relativeLayoutNoAdverts);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so adverts whose balance has reached zero since the last load
        // drop out.
        this.loadAdverts();
    }
}
