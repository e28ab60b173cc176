package com.mk.game.lib.core.mvvm.activity;

import android.os.Bundle;
import android.view.View;

import com.mk.game.lib.core.listener.DebounceOnClickListener;
import com.mk.game.lib.core.mvvm.observer.Lifecycle;
import com.mk.game.lib.core.mvvm.observer.LifecycleObserver;
import com.mk.game.lib.core.mvvm.observer.Observer;
import com.mk.game.model.BaseModel;
import com.mk.game.viewmodel.BaseViewModel;

import java.lang.reflect.ParameterizedType;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class MKMvvmBaseActivity<M extends BaseModel, VM extends BaseViewModel<M>> extends MKBaseActivity implements Lifecycle {

    public VM viewModel;

    private Queue<LifecycleObserver> observers;

    private State state;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        try {
            initViewModel();
        } catch (InstantiationException e) {
            // Reflection failures are rethrown unchecked, so a view model without an accessible
            // no-argument constructor fails activity creation.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // The queue is created after the view model but before initData, so subclasses may call
        // addObserver from initData onward.
        observers = new LinkedList<>();
        // 初始化数据
        initData(savedInstanceState);

        viewModel.getMessageEvent().observe(this, new Observer.Callback<Object>() {
            @Override
            public void onChanged(Object o) {
                // The view model's message string is handed on to the subclass.
                showMessage((String) o);
            }
        });

        // 显示 / 关闭 loading（MKSdkBaseActivity 在这两个方法里操作 LoadingUtil）
        viewModel.showLoading.observe(this, o -> showLoading());
        viewModel.hideLoading.observe(this, o -> hideLoading());

        viewModel.getClickViews().observe(this, new Observer.Callback<List<View>>() {
            @Override
            public void onChanged(List<View> viewList) {
                if (viewList != null) {
                    for (View view : viewList) {
                        // Each view gets a debounced listener that forwards only its id to the
                        // view model's onViewClick.
                        view.setOnClickListener(new DebounceOnClickListener() {
                            @Override
                            protected void onDebounceClick(View view) {
                                viewModel.onViewClick(view.getId());
                            }
                        });
                    }
                }
            }
        });

        viewModel.getClickObservers().observe(this, new Observer.Callback<Map<Integer, Observer.Callback>>() {
            @Override
            public void onChanged(Map<Integer, Observer.Callback> integerObserverMap) {
                if (integerObserverMap != null) {
                    for (int id : integerObserverMap.keySet()) {
                        // Each map key is a view id looked up in this activity's layout; the
                        // matching callback is fetched again at click time and called with null.
                        findViewById(id).setOnClickListener(new DebounceOnClickListener() {
                            @SuppressWarnings("unchecked")
                            @Override
                            protected void onDebounceClick(View view) {
                                integerObserverMap.get(id).onChanged(null);
                            }
                        });
                    }
                }
            }
        });

        // 初始化view
        initView();
    }


    // 初始化ViewModel
    @SuppressWarnings("unchecked")
    protected void initViewModel() throws InstantiationException, IllegalAccessException {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        if (type != null) {
            // Index 1 is VM because the type parameters are declared M then VM; for Foo extends
            // MKMvvmBaseActivity<FooModel, FooViewModel> this resolves to FooViewModel.
            Class<VM> clazz = (Class<VM>) type.getActualTypeArguments()[1];
            viewModel = clazz.newInstance();
        }
    }

    public State getState() {
        return this.state;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The state is set before dispatching so observers calling getState see the new value; the
        // view model is cleared only after they are notified.
        this.state = State.DESTROY;
        dispatchState(this.state);
        viewModel.onCleared();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.state = State.PAUSE;
        dispatchState(this.state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.state = State.RESUME;
        dispatchState(this.state);
    }


    @Override
    public void addObserver(LifecycleObserver observer) {
        // After DESTROY new observers are ignored, since the queue has been cleared and no later
        // state will be dispatched.
        if (this.state == State.DESTROY) {
            return;
        }

        observers.offer(observer);
    }

    // 分配状态
    @Override
    public void dispatchState(State state) {
        for (LifecycleObserver observer : observers) {
            observer.onStateChanged(state);
        }

        //OnDestroy释放
        if (state == State.DESTROY) {
            // Clearing after the loop drops every observer once DESTROY has been delivered, so
            // none outlives the activity.
            observers.clear();
        }
    }


    // 初始化view
    protected abstract void initView();


    // 处理字符串
    protected boolean showMessage(String message) {
        // The default hooks do nothing and return false; subclasses override showMessage,
        // showLoading and hideLoading to react to the view model.
        return false;
    }

    // 初始化数据
    protected abstract void initData(Bundle savedInstanceState);


    protected boolean hideLoading() {
        return false;
    }


    protected boolean showLoading() {
        return false;
    }


}
