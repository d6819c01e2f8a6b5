/*
 * Adapts a Disposable to the Cancelable interface: cancel simply disposes it.
 */
package com.fenreria.sdk;

class RxCancellable implements Cancelable {
    private Disposable disposable;

    public RxCancellable(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void cancel() {
        disposable.dispose();
    }
}
