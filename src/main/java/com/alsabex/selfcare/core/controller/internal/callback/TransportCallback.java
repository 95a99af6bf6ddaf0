/*
 * Defines a callback for a transport operation. It has lifecycle signals (start, stop, pause,
 * cancel, resume), result delivery through handleResult or handleError, and setters that push
 * configuration numbers and named parameters into the implementation. The interface declares no
 * getters, so whatever the setters store can be read back only by the implementing class itself.
 * The nested TransportCallbackAdapter gives every method an empty body and keeps no fields, so
 * values passed to its setters are discarded unless a subclass overrides them.
 */
package com.alsabex.selfcare.core.controller.internal.callback;

import com.alsabex.api.model.account.SupportDetailsModel;
import com.alsabex.selfcare.core.controller.transport.Result;

import java.util.Map;

/**
 * <p>
 * A generic callback interface with support for transport parameters.
 *
 */
public interface TransportCallback {

    public abstract void start();

    public abstract void stop();

    public abstract void pause();

    public abstract void cancel();

    public abstract void resume();

    /**
     * Result code and Result are supplied separately; handleError gets the Result together with the
     * support details.
     */
    public abstract void handleResult(int resultCode, Result result);

    public abstract void handleError(Result result, SupportDetailsModel details);

    public abstract void setCode(int value);

    public abstract void setTimeout(int value);

    public abstract void setRetries(int value);

    public abstract void setDelay(int value);

    public abstract void setLimit(int value);

    /**
     * setValue accepts any Object under a key, setParam accepts only an int, and setParams takes a
     * whole map. The interface does not say whether setParams replaces or merges values set
     * through the single-key setters.
     */
    public abstract void setValue(String key, Object value);

    public abstract void setParam(String key, int value);

    public abstract void setParams(Map<String, Object> params);
    
    /**
     * Simple adapter class implementation.
     *
     */
    public static class TransportCallbackAdapter implements TransportCallback {

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void handleResult(int resultCode, Result result) {
        }

        @Override
        public void handleError(Result result, SupportDetailsModel details) {
        }

        @Override
        public void setCode(int value) {
        }

        @Override
        public void setTimeout(int value) {
        }

        @Override
        public void setRetries(int value) {
        }

        @Override
        public void setDelay(int value) {
        }

        @Override
        public void setLimit(int value) {
        }

        @Override
        public void setValue(String key, Object value) {
        }

        @Override
        public void setParam(String key, int value) {
        }

        /**
         * Discards the map, like every setter in this adapter, so a subclass that needs the
         * parameters must override each setter it relies on.
         */
        @Override
        public void setParams(Map<String, Object> params) {
        }
        
    }
}
