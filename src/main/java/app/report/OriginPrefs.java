/*
 * Keeps one origin string in the multi-process shared preferences file "origin" under the key
 * "origin". getOrigin falls back to "other" when nothing is stored, setOrigin overwrites the
 * value, and clearOrigin wipes the whole file. The constants are the origin values callers can
 * pass to setOrigin.
 */
package app.report;

import android.content.Context;
import android.content.SharedPreferences;

public class OriginPrefs
{
  public static final String originOther = "other";
  public static final String originNewGame = "new_game";
  public static final String originNewHomeRecommend = "new_home_recommend";
  public static final String originRank = "rank";
  public static final String originCategory = "category";
  public static final String originNews = "news";
  public static final String originDiscovery = "discovery";
  public static final String originSearch = "search";
  public static final String originPersonal = "personal";

  public static String getOrigin(Context context)
  {
    return context.getSharedPreferences("origin", Context.MODE_MULTI_PROCESS).getString("origin", originOther);
  }

  public static void setOrigin(Context context, String origin)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("origin", Context.MODE_MULTI_PROCESS).edit();
    editor.putString("origin", origin);
    // commit writes synchronously and returns a success flag, which is ignored here.
    editor.commit();
  }

  public static void clearOrigin(Context context)
  {
    // clear removes every key in the file, not only "origin", so getOrigin afterwards returns
    // "other".
    context.getSharedPreferences("origin", Context.MODE_MULTI_PROCESS).edit().clear().commit();
  }
}
