/*
 * Base for view models: the constructor creates the model reflectively, and the page observes the
 * public ObservableData fields to show or hide loading and to show messages. Subclasses override
 * onViewClick and onCleared, which do nothing here.
 */
package com.mk.game.viewmodel;

import android.view.View;

import com.mk.game.lib.core.mvvm.observer.ObservableData;
import com.mk.game.lib.core.mvvm.observer.Observer;
import com.mk.game.model.BaseModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * ViewModel 基类。model 取自子类的第一个类型参数（需有无参构造）。
 * showLoading / hideLoading 让页面显示、关闭 loading，message 是交给页面 getMessageEvent 的提示文字。
 */
public class BaseViewModel<M extends BaseModel> {

    protected M model;

    public final ObservableData<Object> showLoading = new ObservableData<>();

    public final ObservableData<Object> hideLoading = new ObservableData<>();

    public final ObservableData<String> message = new ObservableData<>();

    private final ObservableData<List<View>> clickViews = new ObservableData<>();

    private final ObservableData<Map<Integer, Observer.Callback>> clickObservers = new ObservableData<>();

    @SuppressWarnings("unchecked")
    public BaseViewModel() {
        // For class X extends BaseViewModel<MyModel>, this is BaseViewModel<MyModel>, and MyModel
        // is created through its no-arg constructor. Creating BaseViewModel itself gives a Class,
        // not a ParameterizedType, so model stays null.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            try {
                model = ((Class<M>) ((ParameterizedType) type).getActualTypeArguments()[0]).newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                // A missing or inaccessible no-arg constructor makes construction of the view
                // model fail.
                throw new RuntimeException(e);
            }
        }
    }

    public ObservableData<String> getMessageEvent() {
        return message;
    }

    public ObservableData<List<View>> getClickViews() {
        return clickViews;
    }

    public ObservableData<Map<Integer, Observer.Callback>> getClickObservers() {
        return clickObservers;
    }

    // getClickViews 中的控件被点击
    public void onViewClick(int id) {
    }

    // 页面销毁时调用
    public void onCleared() {
    }
}
