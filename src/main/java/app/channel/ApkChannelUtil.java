/*
 * Reads and writes a channel string stored inside an APK file, and looks up an install referrer
 * from a market content provider. getChannelType picks the storage scheme from the APK's signature
 * layout. readApkInfo tries the signing-block value first and then a second reader, and
 * readApkInfoValue parses that text as JSON. addChannelV1 and addChannelV2 rewrite the file in
 * place, and both finish by reading the channel back through ReportListener.verifyChannel. Logging
 * goes through logError and logDebug, which print only when ChannelConfig.debug is set.
 */
package app.channel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.channel.writer.ChannelWriteException;
import com.xiaomi.gamecenter.channel.st.signing.SigningBlockException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import channelinfo.BlockReader;

import channelinfo.ReportListener;

import channelwriter.IdValueRemover;
import channelwriter.IdValueWriter;

import apkblock.DataStore;
import apkblock.ReportSdk;

import apkutil.ApkFileCheck;
import ziputil.ZipUtils;
import apksig.ApkDigester;

import org.json.JSONObject;

public class ApkChannelUtil {

    /**
     * Returns the installed package's own APK path as a File, or null if reading the application
     * info throws; the file is not checked for existence.
     */
    public static File getApkFile(Context context) {
        try {
            String sourcePath = context.getApplicationInfo().sourceDir;
            return new File(sourcePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns the source parameter of the market referrer, or an empty string when the context is
     * null or no referrer is found. With a package name the provider query is filtered to that
     * package; otherwise the unfiltered query is used. If the referrer has no source parameter,
     * getQueryParameter gives null.
     */
    public static String getChannelFromReferrer(Context context, String targetPackage) {
        if (context == null) {
            logError("context is null");
            return "";
        }
        String referrer;
        if (!TextUtils.isEmpty(targetPackage)) {
            referrer = queryReferrerByPackage(context, targetPackage);
        } else {
            referrer = queryReferrerFromMarket(context);
        }
        logDebug("origin referrer is : " + referrer);
        String channel = "";
        if (!TextUtils.isEmpty(referrer)) {
            Uri uri = Uri.parse("referer://channel?" + referrer);
            if (uri == null) {
                return "";
            }
            channel = uri.getQueryParameter("source");
            logDebug("Got the channel from market, channel=" + channel);
        }
        return channel;
    }


    /**
     * Reads the first row of the provider's referrer table and returns its third column,
     * URL-decoded as UTF-8; a null cursor or an empty result yields an empty string.
     */
    public static String queryReferrerFromMarket(Context context) {
        final String authority = "com.xiaomi.market.provider.DirectMailProvider";
        String channel = "";
        Uri providerUri = Uri.parse("content://" + authority + "/referrer");
        Cursor cursor = context.getContentResolver().query(providerUri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The referrer is read by position, not by column name; with fewer than three columns
            // the result stays empty.
            final int REFERRER_INDEX = 2;
            if (REFERRER_INDEX < cursor.getColumnCount()) {
                channel = cursor.getString(REFERRER_INDEX);
                if (!TextUtils.isEmpty(channel)) {
                    try {
                        // If decoding throws, the value read from the cursor is kept undecoded.
                        channel = URLDecoder.decode(channel, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        logDebug("referrer decode failed, msg=" + e.getMessage());
                    }
                }
            }
            cursor.close();
        } else {
            // The cursor is closed on both paths, including when it is non-null but has no rows.
            if (cursor != null) {
                cursor.close();
            }
            logError("cursor from market is null!");
            return "";
        }
        return channel;
    }


    /**
     * Does the same lookup as queryReferrerFromMarket, but restricts it to rows whose package_name
     * matches; the package is passed as a bound argument, not spliced into the selection text.
     */
    public static String queryReferrerByPackage(Context context, String targetPackage) {
        final String authority = "com.xiaomi.market.provider.DirectMailProvider";
        String channel = "";
        Uri providerUri = Uri.parse("content://" + authority + "/referrer");
        String selection = "package_name=?";
        String[] selectionArgs = {targetPackage};
        Cursor cursor = context.getContentResolver().query(providerUri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            final int REFERRER_INDEX = 2;
            if (REFERRER_INDEX < cursor.getColumnCount()) {
                channel = cursor.getString(REFERRER_INDEX);
                if (!TextUtils.isEmpty(channel)) {
                    try {
                        channel = URLDecoder.decode(channel, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        logDebug("referrer decode failed, msg=" + e.getMessage());
                    }
                }
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            logError("cursor from market is null!");
            return "";
        }
        return channel;
    }


    /**
     * Both log helpers share the apkChannelPackage tag and print nothing unless
     * ChannelConfig.debug is true.
     */
    public static void logError(String log) {
        if (ChannelConfig.debug) {
            Log.e("apkChannelPackage", log);
        }
    }

    public static void logDebug(String log) {
        if (ChannelConfig.debug) {
            Log.d("apkChannelPackage", log);
        }
    }


    /**
     * Maps the APK's signing layout to a scheme number: 3 when ApkFileCheck reports a v3
     * signature, 2 when ReportSdk finds a signing block, otherwise 1. The checks run in that
     * order, so a file that passes the v3 check never reaches the signing-block check.
     */
    public static int getChannelType(File srcFile) {
        if (ApkFileCheck.isV3Signed(srcFile.getAbsolutePath())) {
            return 3;
        } else {
            if (ReportSdk.checkSigningBlock(srcFile, true)) {
                return 2;
            } else {
                DataStore.hasEocd(srcFile);
                return 1;
            }
        }
    }

    /**
     * Tries the value stored under ReportListener.CHANNEL_ID in the signing block first. If that
     * throws or is empty, it falls back to ReportListener.readChannel. Both failures are
     * swallowed, so the result may be null or empty.
     */
    public static String readApkInfo(File apkFile) {
        String value = null;
        try {
            value = BlockReader.readValue(apkFile, ReportListener.CHANNEL_ID);
        } catch (SigningBlockException e) {
        }

        if (TextUtils.isEmpty(value)) {
            try {
                value = ReportListener.readChannel(apkFile);
            } catch (Exception e) {
            }
        }
        return value;
    }


    /**
     * Parses the stored info as JSON and returns the value for key only when the version field is
     * exactly 1.0. Example: {"version":"1.0","channel":"abc"} with key channel gives abc, while
     * version 2.0 gives null. A missing key or malformed JSON makes getString throw; that is
     * logged and also gives null.
     */
    public static String readApkInfoValue(File apkFile, String key) {

        String value = null;
        String apkInfo = readApkInfo(apkFile);

        if (!TextUtils.isEmpty(apkInfo)) {
            logDebug("Apk info :" + apkInfo);
            try {
                JSONObject json = new JSONObject(apkInfo);
                String version = json.getString("version");
                if (version != null && version.equals("1.0")) {
                    value = json.getString(key);
                }
            } catch (Exception e) {
                Log.e("Util", "readValue error:" + e.getMessage());
            }
        } else {
            logError("Apk info empty");
        }

        return value;
    }


    /**
     * Stores the channel through DataStore, first clearing the existing one when readChannel
     * already finds a value. Returns false if any step throws.
     */
    public static boolean writeChannel(File destApk, String channel) {
        DataStore.hasEocd(destApk);
        try {
            String metaInfo = ReportListener.readChannel(destApk);
            if (!TextUtils.isEmpty(metaInfo)) {
                DataStore.clearChannel(destApk);
            }
            DataStore.writeChannel(destApk, channel);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Walks the zip entries in order and returns the UTF-8 text of the first non-directory entry
     * whose name contains meng.sdk.dat. Returns null when there is no such entry or reading fails.
     * The ZipInputStream only walks the entry list; the content is read through ZipFile. Line
     * breaks are dropped because lines are appended without separators.
     */
    public static String readSdkDataEntry(File srcFile) {
        ZipEntry entry;
        String info = null;
        try (ZipFile zip = new ZipFile(srcFile);
             ZipInputStream zipInputStream = new ZipInputStream(
                     new BufferedInputStream(new FileInputStream(srcFile)))) {

            String targetEntryName = "meng.sdk.dat";
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (!entry.isDirectory() && entry.getName().contains(targetEntryName)) {
                    InputStream in = zip.getInputStream(entry);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in,
                            "UTF-8"));

                    StringBuilder stringBuilder = new StringBuilder();
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    info = stringBuilder.toString();

                    in.close();
                    bufferedReader.close();
                    // Stops at the first match, so later entries with a matching name are ignored.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * Rewrites the APK Signing Block in place, storing the channel as an ID-value pair under
     * ReportListener.CHANNEL_ID and keeping all existing pairs, then returns whether verifyChannel
     * reads it back. An exception before the rewrite gives false. An exception during the rewrite
     * is only printed, and the verification result is returned.
     */
    public static boolean addChannelV2(File destApk, String channel) {
        try {
            String apkInfo = BlockReader.readValue(destApk, ReportListener.CHANNEL_ID);
            if (!TextUtils.isEmpty(apkInfo)) {
                // An existing channel pair is removed first, so the split below reads the file
                // without it.
                IdValueRemover.remove(destApk, destApk, ReportListener.CHANNEL_ID);
            }
            // The four sections used below are contents, signing block, central directory and
            // EOCD; each getFirst supplies a section's bytes, and centralDirectory.getSecond is
            // used as the central directory's file offset.
            DataStore sections = ReportSdk.split(destApk);

            if (destApk == null || channel == null || channel.length() <= 0) {
                throw new RuntimeException("addChannel , param invalid, channel = " + channel + " , destApk = " + destApk);
            }

            File destParentFile = destApk.getParentFile();
            if (!destParentFile.exists()) {
                destParentFile.mkdirs();
            }

            try {
                byte[] data = DataStore.encodeChannel(channel);
                ByteBuffer channelBuffer = ByteBuffer.wrap(data);
                channelBuffer.order(ByteOrder.LITTLE_ENDIAN);

                Map<Integer, ByteBuffer> requestedIdValue = new LinkedHashMap<>();
                requestedIdValue.put(ReportListener.CHANNEL_ID, channelBuffer);

                if (requestedIdValue.isEmpty()) {
                    throw new RuntimeException("addIdValueByteBufferMap , id value pair is empty");
                }

                // The v2 signature block ID is never taken from the requested pairs, so the
                // existing signature entry keeps its value.
                if (requestedIdValue.containsKey(ReportSdk.APK_SIGNATURE_SCHEME_V2_BLOCK_ID)) {
                    requestedIdValue.remove(ReportSdk.APK_SIGNATURE_SCHEME_V2_BLOCK_ID);
                }

                ByteBuffer apkSigningBlock = sections.signingBlock.getFirst();
                Map<Integer, ByteBuffer> idValues = ApkDigester.parseIdValuePairs(apkSigningBlock);
                // Without a v2 signature block the file is left untouched; the exception goes to
                // the inner catch.
                if (!idValues.containsKey(ReportSdk.APK_SIGNATURE_SCHEME_V2_BLOCK_ID)) {
                    throw new SigningBlockException("No APK V2 Signature Scheme block in APK Signing Block");
                }
                // putAll overwrites a pair with the same ID, so the channel replaces any earlier
                // value.
                idValues.putAll(requestedIdValue);

                ByteBuffer newSigningBlock = ApkDigester.buildSigningBlock(idValues);

                ByteBuffer contents = sections.contents.getFirst();
                ByteBuffer centralDirectory = sections.centralDirectory.getFirst();
                ByteBuffer eocd = sections.eocd.getFirst();
                // shift the central directory offset stored in the EOCD by the signing block's change in size
                final int blockSizeChange = newSigningBlock.remaining() - apkSigningBlock.remaining();
                // Example: an old block of 4096 bytes and a new one of 4160 gives +64, so a
                // central directory at offset 100000 is recorded as 100064; a smaller block gives
                // a negative change.
                ZipUtils.setCentralDirOffset(eocd, sections.centralDirectory.getSecond() + blockSizeChange);

                // The sections are written back to back from offset 0 in file order, then the
                // length is set to their total, which trims leftover bytes when the file shrank.
                // Example: 50000 + 4160 + 2000 + 22 gives 56182 bytes.
                try (RandomAccessFile randomAccessFile = new RandomAccessFile(destApk, "rw")) {
                    long newApkFileSize = contents.remaining() + newSigningBlock.remaining() + centralDirectory.remaining() + eocd.remaining();

                    randomAccessFile.seek(0);
                    // Each write uses array, arrayOffset plus position, and remaining, so only the
                    // buffer's current view is copied; the buffers must be array-backed.
                    randomAccessFile.write(contents.array(), contents.arrayOffset() + contents.position(), contents.remaining());
                    randomAccessFile.write(newSigningBlock.array(), newSigningBlock.arrayOffset() + newSigningBlock.position(), newSigningBlock.remaining());
                    randomAccessFile.write(centralDirectory.array(), centralDirectory.arrayOffset() + centralDirectory.position(), centralDirectory.remaining());
                    randomAccessFile.write(eocd.array(), eocd.arrayOffset() + eocd.position(), eocd.remaining());
                    randomAccessFile.setLength(newApkFileSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ReportListener.verifyChannel(destApk, channel);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes any existing channel pair, stores the new one with IdValueWriter and returns whether
     * verifyChannel reads it back. A ChannelWriteException is only printed, so verification
     * decides the result; any other exception gives false.
     */
    public static boolean addChannelV1(File destApk, String channel) {
        try {
            String metaInfo = BlockReader.readValue(destApk, ReportListener.CHANNEL_ID);
            if (!TextUtils.isEmpty(metaInfo)) {
                IdValueRemover.remove(destApk, destApk, ReportListener.CHANNEL_ID);
            }
            if (destApk == null || channel == null || channel.length() <= 0) {
                throw new RuntimeException("addChannel , param invalid, channel = " + channel + " , destApk = " + destApk);
            }

            File destParentFile = destApk.getParentFile();
            if (!destParentFile.exists()) {
                destParentFile.mkdirs();
            }
            try {
                IdValueWriter.write(destApk, ReportListener.CHANNEL_ID, channel, false);
            } catch (ChannelWriteException e) {
                e.printStackTrace();
            }
            return ReportListener.verifyChannel(destApk, channel);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
