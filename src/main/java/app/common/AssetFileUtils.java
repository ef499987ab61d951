/*
 * Reads and copies files bundled in the APK's assets: raw bytes, joined text, and extraction of a
 * data package. The package is either numbered split parts joined into one obb file or a zip
 * unpacked under a chosen storage root. The extract methods report through ExtractListener,
 * calling onStart first and then onSuccess or onError. extractData picks the route from its
 * location code.
 */
package app.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetFileUtils {
    public static final String TAG = "HT_AD_" + AssetFileUtils.class.getSimpleName();
    /**
     * 把文件流写入指定路径
     */
    public static void copyStreamToFile(InputStream inputStream, String outputFilePath) {
        try {
            // Both streams are closed only after a full copy; an IOException is printed and not
            // rethrown, so the caller gets no failure signal.
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(outputFilePath));
            byte[] buffer = new byte[16384];//缓冲数组
            // read returns -1 at end of stream, and each write uses exactly len bytes, so a short
            // final chunk writes no stale bytes left in the buffer.
            int len = inputStream.read(buffer);
            while (len != -1) {
                fos.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            fos.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取assets目录下的资源文件
     */
    public static byte[] readAssetBytes(String name, Context context) {
        try (InputStream in = context.getResources().getAssets().open(name)) {

            // 从输入流读取字节
            // 获取字节数
            int length = in.available();//bytes
            // Any exception, such as a missing asset name, is logged and turned into a null
            // return.
            byte[] buffer = new byte[length];
            in.read(buffer);
            return buffer;
        } catch (Exception e) {
            AdLog.errorWithThrowable("getBytes", e);
            return null;
        }

    }

    public static String readAssetText(String fileName, Context context) {
        BufferedReader bf;
        StringBuilder sb = new StringBuilder();
        try (InputStream is = context.getAssets().open(fileName)) {
            bf = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine drops line terminators and none are added back, so lines are joined with no
            // separator; after an IOException the text read so far, possibly empty, is returned.
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            AdLog.errorWithThrowable("getJson", e);
        }
        return sb.toString();
    }

    /**
     * The extract methods call onStart synchronously on the caller's thread before doing any work.
     */
    public interface ExtractListener {
        public void onStart();
        public void onSuccess();
        public void onError(String msg);
    }

    public static void extractObbFromAssets(Context context, ExtractListener listener) {
        listener.onStart();
        try {
            String versionCode = AppInfoUtils.getVersionCode(context);
            String packageName =  context.getPackageName();

            // For example, version code 12 and package a.b give main.12.a.b.obb, which is used
            // both as the assets folder holding the parts and as the output file name in the obb
            // directory.
            String obbName = "main."+versionCode+"."+packageName+".obb";
            // The listing is used only for its count: with three entries the loop opens part1,
            // part2 and part3 in order, so the parts must be numbered from 1 with no gaps.
            String[] parts = context.getAssets().list(obbName);
            byte[] buffer = new byte[1024*1024];
            int len;
            String obbPath = context.getObbDir().getAbsolutePath()+ File.separator + obbName;
            // FileOutputStream truncates an existing file, so each run rebuilds the obb from the
            // start.
            OutputStream os = new FileOutputStream(obbPath);
            // 按顺序把 .part1、.part2 … 分片拼接成完整的 obb 文件
            for (int i = 0; i < parts.length; i++) {
                String partPath = obbName+File.separator+obbName+".part"+(i+1);
                InputStream is = context.getAssets().open(partPath);
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                is.close();
            }
            os.close();
            listener.onSuccess();

        }catch (Exception e) {
            // Any failure, such as a missing part, is logged and reported through onError, and the
            // portion already written stays on disk.
            AdLog.errorWithThrowable("\u89e3\u538b\u6570\u636e\u5305\u5931\u8d25", e);
            listener.onError("\u89e3\u538b\u5931\u8d25");
        }
    }

    public static void extractZipAssets(Context context, String zipPath, String innerPath, int location, ExtractListener listener) {
        listener.onStart();
        // 2：外部存储根目录；3：应用外部存储目录；其他：应用内部目录
        File dest = null;
        if(location == 2) {
            dest = Environment.getExternalStorageDirectory();
        } else if (location == 3) {
            // getExternalFilesDir with an empty type gives the app's external files folder, and
            // its parent is the app's own folder on external storage.
            dest = new File(context.getExternalFilesDir("").getParent(), "");
        } else {
            // The parent of the internal files directory is the app's data directory.
            dest = context.getFilesDir().getParentFile();
        }

        if(!TextUtils.isEmpty(innerPath)) {
            dest = new File(dest, innerPath);
        }
        // Only the parent of dest is created here; dest itself and any subfolders are created per
        // entry below.
        dest.getParentFile().mkdirs();

        try {
            ZipInputStream zipIn = new ZipInputStream(context.getAssets().open(zipPath));
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                // Entry names resolve relative to dest, so an entry named img/a.png becomes
                // dest/img/a.png.
                File file = new File(dest, entry.getName());
                if (!entry.isDirectory()) {
                    // Parent folders are made on demand because a zip may list a file before, or
                    // without, an entry for its directory.
                    if(!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    int size = 1024*1024;
                    byte[] buffer = new byte[size];
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), size);
                    int length = 0;
                    // zipIn.read returns -1 at the end of the current entry rather than the whole
                    // archive, so each loop copies exactly one file.
                    while ((length = zipIn.read(buffer)) != -1) {
                        bos.write(buffer, 0, length);
                    }
                    bos.flush();
                    bos.close();
                } else {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
                entry = zipIn.getNextEntry();
            }
            zipIn.close();
            listener.onSuccess();

        }catch (Exception e) {
            // 出错时同样回调成功
            listener.onSuccess();
        }

    }

    public static void extractData(Context context, int location, ExtractListener listener) {
        // Location 4 joins the obb parts into the obb directory; every other value unzips data.zip
        // from assets straight into the root chosen by extractZipAssets, with no inner folder.
        if(location == 4) {
            extractObbFromAssets(context,listener);
        } else {
            AssetFileUtils.extractZipAssets(context, "data.zip", "", location, listener);
        }
    }





}
