/*
 * Parses JSON into objects through one shared Gson setup. The private constructor builds two Gson
 * instances once. The first has custom handling for push beans, a date pattern and null
 * serialization, and fromJson uses it. The second carries only the date pattern.
 */
package cn.pelmeno.lib.utils;

import android.text.TextUtils;

import cn.pelmeno.lib.jigung.bean.BasePushBean;
import cn.pelmeno.lib.jigung.bean.PushParamsBean;
import cn.pelmeno.lib.utils.json.PushBeanTypeAdapter;
import cn.pelmeno.lib.utils.json.PushParamsBeanCreator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {
    private static JsonUtil instance = new JsonUtil();
    private Gson gsonWithAdapters;
    private Gson plainGson;

    public static JsonUtil getInstance() {
        return instance;
    }

    private JsonUtil() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(BasePushBean.class, new PushBeanTypeAdapter());
        gsonBuilder.registerTypeAdapter(PushParamsBean.class, new PushParamsBeanCreator());

        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");// 适配type=date格式，自动按照制定的pattern 转成Date
        gsonBuilder.serializeNulls(); // 序列化null使用键值对将其注册进Json串中
        gsonWithAdapters = gsonBuilder.create();

        GsonBuilder plainGsonBuilder = new GsonBuilder();
        plainGsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");// 适配type=date格式，自动按照制定的pattern 转成Date
        plainGson = plainGsonBuilder.create();
    }

    /**
     * Null or empty input returns null without parsing. A String target returns the input
     * unchanged, so "{}" stays text. Any other class goes through the adapter-equipped Gson. clazz
     * must not be null.
     */
    public Object fromJson(String json, Class clazz) {
        if (TextUtils.isEmpty(json))
            return null;
        if (clazz.equals(String.class)) {
            return json;
        } else {
            return gsonWithAdapters.fromJson(json, clazz);
        }
    }

    public interface JsonToObjCallback<T> {
    }

    public interface ObjToJsonCallback {
    }

    public interface JsonToObjAsyncCallback<T> extends JsonToObjCallback<T> {
    }

    public interface ObjToJsonAsyncCallback extends ObjToJsonCallback {
    }
}
