/*
 * Contract for views, typed to the presenter they are handed.
 */
package com.dallelix.insurance;

public interface BaseView<T extends BasePresenter> {

    void setPresenter(T presenter);

}
