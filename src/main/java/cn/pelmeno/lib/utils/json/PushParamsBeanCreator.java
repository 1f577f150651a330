/*
 * Lets Gson build a PushParamsBean with its no-argument constructor, returning a new instance for
 * each request.
 */
package cn.pelmeno.lib.utils.json;

import cn.pelmeno.lib.jigung.bean.PushParamsBean;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class PushParamsBeanCreator implements InstanceCreator<PushParamsBean> {
    @Override
    public PushParamsBean createInstance(Type type) {
        return new PushParamsBean();
    }
}
