/*
 * Provides null-tolerant size, emptiness and lookup helpers for collections, maps, JSON arrays,
 * JSON objects and plain arrays. sizeOf treats null as size 0, isEmpty tests sizeOf for 0, and
 * isNotEmpty negates isEmpty, so each check builds on the one below it and a null container counts
 * as empty. The getOrNull overloads return null instead of throwing for a null container or an
 * out-of-range index. The nullToEmpty helpers swap null for an immutable empty instance. Most
 * methods first let the patch proxy answer and return its result when it reports support.
 */
package app.util;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 集合空指针帮助类
 */
public final class CollectionUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returns 0 for null and otherwise the collection's own size; the Collection overloads of
     * isEmpty and isNotEmpty rest on this.
     */
    public static int sizeOf(Collection collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 172,
                new Class[]{Collection.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        if (collection == null) {
            return 0;
        }
        return collection.size();
    }

    /**
     * Maps follow the same null rule, with size counting key-value entries.
     */
    public static int sizeOf(Map collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 173,
                new Class[]{Map.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        if (collection == null) {
            return 0;
        }
        return collection.size();
    }

    /**
     * For a JSONArray the size is its length, the number of elements it holds.
     */
    public static int sizeOf(JSONArray collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 174,
                new Class[]{JSONArray.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        if (collection == null) {
            return 0;
        }
        return collection.length();
    }

    /**
     * For a JSONObject the length is the number of name-value pairs, counting only top-level
     * names.
     */
    public static int sizeOf(JSONObject collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 175,
                new Class[]{JSONObject.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        if (collection == null) {
            return 0;
        }
        return collection.length();
    }

    /**
     * This is the only sizeOf overload that skips the patch proxy, so its answer cannot be
     * redirected.
     */
    public static <T> int sizeOf(T[] collection) {
        if (collection == null) {
            return 0;
        }
        return collection.length;
    }

    public static boolean isEmpty(Collection collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 179,
                new Class[]{Collection.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // An empty but non-null collection and a null one both give true here.
        return sizeOf(collection) == 0;
    }

    /**
     * The T[] argument selects the generic array sizeOf, so a null array and a zero-length array
     * both count as empty.
     */
    public static <T> boolean isEmpty(T[] collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 181,
                new Class[]{Object[].class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return sizeOf(collection) == 0;
    }

    public static boolean isEmpty(JSONArray collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 182,
                new Class[]{JSONArray.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // A JSONArray with no elements and a null reference give the same true result.
        return sizeOf(collection) == 0;
    }

    public static boolean isEmpty(JSONObject collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 183,
                new Class[]{JSONObject.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return sizeOf(collection) == 0;
    }

    public static boolean isEmpty(Map collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 180,
                new Class[]{Map.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Resolves to the Map overload of sizeOf, so a null map counts as empty.
        return sizeOf(collection) == 0;
    }

    /**
     * Negates isEmpty rather than testing the size directly, so a proxy answer for isEmpty or
     * sizeOf also changes this result.
     */
    public static boolean isNotEmpty(Collection collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 184,
                new Class[]{Collection.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return !isEmpty(collection);
    }

    public static <T> boolean isNotEmpty(T[] collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 185,
                new Class[]{Object[].class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(JSONArray collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 187,
                new Class[]{JSONArray.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Returns true only for a non-null JSONArray with at least one element.
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(JSONObject collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 188,
                new Class[]{JSONObject.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Returns true only when the JSONObject is non-null and holds at least one name.
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map collection) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{collection}, null, changeQuickRedirect, true, 186,
                new Class[]{Map.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return !isEmpty(collection);
    }
    /**
     * 得到一个属于同样类型的空集合
     */
    public static List nullToEmptyList(List src) {
        if (src == null) {
            src = Collections.emptyList();
        }
        return src;
    }

    public static Set nullToEmptySet(Set src) {
        // The empty set substitute is immutable as well; a non-null set is returned unchanged.
        if (src == null) {
            src = Collections.emptySet();
        }
        return src;
    }

    public static Map nullToEmptyMap(Map src) {
        // The empty map substitute rejects puts; a non-null map is returned as the same object.
        if (src == null) {
            src = Collections.emptyMap();
        }
        return src;
    }

    /**
     * For a list of 3 elements, index 2 gives the last element while index 3 or -1 gives null. A
     * stored null element also returns null, so the caller cannot tell it apart from a bad index.
     */
    public static <T> T getOrNull(List<T> src, int index) {
        // The int index is boxed into an Integer so it fits the proxy's Object argument array.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{src, new Integer(index)}, null, changeQuickRedirect,
                true, 176, new Class[]{List.class, int.class}, Object.class);
        if (result.isSupported) {
            return (T) result.result;
        }
        if (src == null) {
            return null;
        }
        if (index < 0 || index >= sizeOf(src)) {
            return null;
        }
        return src.get(index);
    }

    public static <T> T getOrNull(T[] src, int index) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{src, new Integer(index)}, null, changeQuickRedirect,
                true, 178, new Class[]{Object[].class, int.class}, Object.class);
        if (result.isSupported) {
            return (T) result.result;
        }
        if (src == null) {
            return null;
        }
        // The bounds test uses the array overload of sizeOf, so valid indexes run from 0 to length
        // minus one.
        if (index < 0 || index >= sizeOf(src)) {
            return null;
        }
        return src[index];
    }

    /**
     * A null map gives null; otherwise Map.get decides, so a missing key and a key mapped to null
     * look the same.
     */
    public static <K, V> V getOrNull(Map<K, V> src, K key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{src, key}, null, changeQuickRedirect, true, 177,
                new Class[]{Map.class, Object.class}, Object.class);
        if (result.isSupported) {
            return (V) result.result;
        }
        return src == null ? null : src.get(key);
    }
}
