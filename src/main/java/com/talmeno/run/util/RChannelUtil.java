/*
 * Resolves the distribution channel, an id plus a name, in three tiers: the static cache, then
 * default SharedPreferences, then a marker entry in the installed APK's META-INF directory. Each
 * tier's result is stored in mChannelInfo and accepted only if isValid passes. A channel read from
 * the APK is also written to preferences, so later launches skip the zip scan. When no tier yields
 * a valid channel, a fixed default is returned without being cached, so the next call searches
 * again.
 */
package com.talmeno.run.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talmeno.run.RApp;
import com.quavitia.common.util.NumberUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RChannelUtil {

    private static final String CHANNEL_KEY = "channelId";

    /**
     * Holds the last lookup result even when it is invalid; isChannelValid decides whether it can
     * be returned.
     */
    private static ChannelInfo mChannelInfo;

    public static ChannelInfo getChannel() {
        // RApp.getInstance() supplies the context for both the preference read and the APK path.
        Context context = RApp.getInstance();
        if (isChannelValid()) {
            System.out.println("channel from memory is " + mChannelInfo);
            return mChannelInfo;
        }
        mChannelInfo = getChannelBySharedPreferences(context);
        if (isChannelValid()) {
            System.out.println("channel from sp is " + mChannelInfo);
            return mChannelInfo;
        }
        mChannelInfo = getChannelFromApk(context, CHANNEL_KEY);
        if (isChannelValid()) {
            // Only the APK tier saves, so a channel that came from preferences is never written
            // back.
            saveChannelBySharedPreferences(context, mChannelInfo);
            System.out.println("channel from apk is " + mChannelInfo);
            return mChannelInfo;
        }
        // The default has id 1 and is not stored in mChannelInfo, so every call in this state
        // repeats the preference read and the zip scan.
        return new ChannelInfo(1, "acme");
    }

    private static boolean isChannelValid() {
        return mChannelInfo != null && mChannelInfo.isValid();
    }

    private static void saveChannelBySharedPreferences(Context context, ChannelInfo channelInfo) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as id_name, for example 12_abc, which is the format getInfoFromStr parses back.
        editor.putString(CHANNEL_KEY, channelInfo.getStrForSave());
        editor.commit();
    }

    private static ChannelInfo getChannelBySharedPreferences(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String info = sharedPreferences.getString(CHANNEL_KEY, "");
        return ChannelInfo.getInfoFromStr(info);
    }

    /**
     * Takes the first zip entry whose name starts with META-INF/ plus the key, then reads the id
     * and name from its underscore-separated parts. For an entry META-INF/channelId_12_abc, the
     * split gives META-INF/channelId, 12 and abc, so the id is 12 and the name is abc; any fourth
     * part is ignored.
     */
    private static ChannelInfo getChannelFromApk(Context context, String channelKey) {
        String sourcePath = context.getApplicationInfo().sourceDir;
        final String prefix = "META-INF/" + channelKey;
        String retStr = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourcePath);
            for (Enumeration entries = zipfile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(prefix)) {
                    retStr = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // On a read error retStr stays empty, which the split below turns into a null result.
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split = retStr.split("_");
        ChannelInfo channelInfo = null;
        // An empty retStr splits into a single part, so finding no matching entry also yields
        // null.
        if (split != null && split.length >= 3) {
            channelInfo = new ChannelInfo(NumberUtils.parseIntSafe(split[1]), split[2]);
        }
        return channelInfo;
    }

    public static class ChannelInfo {
        public int id;
        public String nameStat;

        public ChannelInfo() {
            super();
        }

        public ChannelInfo(int id, String nameStat) {
            super();
            this.id = id;
            this.nameStat = nameStat;
        }

        /**
         * Inverse of getStrForSave: 12_abc gives id 12 and name abc. Empty input returns null.
         * Input with no underscore returns an object with id 0 and a null name, which isValid
         * rejects.
         */
        public static ChannelInfo getInfoFromStr(String str) {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            ChannelInfo info = new ChannelInfo();
            String[] split = str.split("_");
            if (split != null && split.length >= 2) {
                info.id = NumberUtils.parseIntSafe(split[0]);
                info.nameStat = split[1];
            }
            return info;
        }

        public String getStrForSave() {
            return id + "_" + nameStat;
        }

        /**
         * Both the cache and the preference tier accept a channel only when its id is positive and
         * its name is non-empty.
         */
        public boolean isValid() {
            return id > 0 && !TextUtils.isEmpty(nameStat);
        }

        @Override
        public String toString() {
            return "[channel: id=" + id + ", name=" + nameStat + "]";
        }
    }
}
