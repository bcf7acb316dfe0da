/*
 * Builds the presenter–model–view trio for a fragment from factories that subclasses provide. In
 * onCreate, the presenter is created, then given the model, then the view. onCreateView inflates
 * the subclass's layout id without attaching it to the container. onDestroy detaches the
 * presenter.
 */
package com.dorvania.yicamera.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorvania.yicamera.model.CloudModel
import com.dorvania.yicamera.mvp.MvpView as MvpHost
import com.dorvania.yicamera.presenter.MvpPresenter
import com.dorvania.yicamera.mvpview.MvpView

abstract class BaseMVPFragment<P : MvpPresenter<M, V>, M : CloudModel, V : MvpView> : BaseFragment(),
    MvpHost<P, M, V> {


    /**
     * Readable by subclasses but assigned only in onCreate. It is null before onCreate runs.
     */
    var presenter: P? = null
        private set

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        // The model is attached before the view, so by the time the view is attached, the model is
        // already present.
        presenter?.attachModel(createModel())
        presenter?.attachView(createView())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }



    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached but the field keeps its reference.
        if (presenter != null) {
            presenter!!.detach();
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
