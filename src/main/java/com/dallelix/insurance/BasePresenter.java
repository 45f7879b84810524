/*
 * Contract for presenters: start and stop lifecycle hooks only.
 */
package com.dallelix.insurance;

public interface BasePresenter {

    void start();
    void stop();

}
