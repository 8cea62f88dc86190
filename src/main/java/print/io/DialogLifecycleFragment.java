/*
 * Ties error dialogs to the fragment's lifecycle through one DialogSlot, stored as the state
 * holder's retained object. onStart closes any generic error dialog and shows a connection error
 * dialog if none is held. onStop shows a generic error dialog if the slot holds none, and
 * onDestroy dismisses both. Each slot method posts its work to the main thread through
 * MainThreadExecutor, and that work takes the slot's lock, so both dialog fields change only under
 * it. The slot also listens to the connection dialog and forwards reset and dismissal to the state
 * holder.
 */
package print.io;

/**
 * Keeps the error dialogs of this object in a slot held by its state holder and
 * shows or dismisses them as its lifecycle moves on.
 */
public abstract class DialogLifecycleFragment<R> extends LifecycleFragment<R> {
    // the slot is created once and then kept in the state holder
    private DialogSlot obtainSlot() {
        // Locking the state holder makes the check and the store one step, so two callers cannot
        // each create a slot.
        synchronized (stateHolder) {
            Object obj = stateHolder.getRetainedObject();
            DialogSlot res;
            if (obj == null) {
                res = new DialogSlot();
                stateHolder.setRetainedObject(res);
            } else {
                // Any non-null retained object is cast, so storing something other than a
                // DialogSlot there would throw ClassCastException here.
                res = (DialogSlot) obj;
            }

            return res;
        }
    }

    /**
     * activeDialog holds the generic error dialog from prepareDialog, and pendingDialog holds the
     * connection error dialog from refreshDialog.
     */
    public class DialogSlot implements CartRefreshCallback.Listener {
        public StyledDialogFragment activeDialog;
        public StyledDialogFragment pendingDialog;

        @Override
        public void reset() {
            synchronized (this) {
                // Both references are dropped without dismissing the dialogs, then the state
                // holder is told.
                activeDialog = null;
                pendingDialog = null;
                stateHolder.notifyReset();
            }
        }

        public void refreshDialog(final DialogLifecycleFragment<?> frag) {
            MainThreadExecutor.execute(DialogLifecycleFragment.this.host.getActivity(), new Runnable() {
                @Override
                public void run() {
                    synchronized (DialogSlot.this) {
                        // A generic error dialog left from onStop is closed first, and its field
                        // is cleared only if the dismiss happened.
                        if (dismissActiveDialog(getActiveDialog())) {
                            setActiveDialog(null);
                        }

                        StyledDialogFragment pendingDialog = getPendingDialog();
                        // A connection dialog that is still referenced is kept, so at most one is
                        // created. Not connected gives the internet connection message, otherwise
                        // the server message.
                        if (pendingDialog == null) {
                            pendingDialog = DialogUtils.showConnectionErrorDialog(getOwner().host.getActivity(), !getOwner().connected, DialogSlot.this);
                            setPendingDialog(pendingDialog);
                        }
                    }
                }
            });
        }

        public void prepareDialog(final DialogLifecycleFragment<R> frag) {
            MainThreadExecutor.execute(DialogLifecycleFragment.this.host.getActivity(), new Runnable() {
                @Override
                public void run() {
                    synchronized (DialogSlot.this) {
                        StyledDialogFragment pendingDialog = getPendingDialog();
                        // A generic error dialog is shown only when neither field holds one. It
                        // goes into activeDialog, so the next refreshDialog dismisses it.
                        if (pendingDialog == null && getActiveDialog() == null) {
                            pendingDialog = DialogUtils.showErrorDialog(getOwner().host.getActivity());
                            setActiveDialog(pendingDialog);
                        }
                    }
                }
            });
        }

        public void dismissAll() {
            MainThreadExecutor.execute(DialogLifecycleFragment.this.host.getActivity(), new Runnable() {
                @Override
                public void run() {
                    synchronized (DialogSlot.this) {
                        // Each field is cleared only if its own dialog was dismissed; a dialog
                        // that is not added to a fragment manager stays referenced.
                        if (dismissActiveDialog(getActiveDialog())) {
                            setActiveDialog(null);
                        }
                        if (dismissActiveDialog(getPendingDialog())) {
                            setPendingDialog(null);
                        }
                    }
                }
            });
        }

        @Override
        public void onDismissed() {
            DialogLifecycleFragment.this.stateHolder.notifyDismissed();
        }

        private boolean dismissActiveDialog(StyledDialogFragment dialog) {
            // Dismissing requires a non-null dialog that still has a fragment manager and is
            // added. The boolean result tells the caller whether to clear its field.
            if (dialog != null && dialog.getFragmentManager() != null && dialog.isAdded()) {
                dialog.dismiss();
                return true;
            }

            return false;
        }

        private DialogLifecycleFragment getOwner() {
            return DialogLifecycleFragment.this;
        }

        private void setActiveDialog(StyledDialogFragment dialog) {
            this.activeDialog = dialog;
        }

        private void setPendingDialog(StyledDialogFragment dialog) {
            this.pendingDialog = dialog;
        }

        private StyledDialogFragment getPendingDialog() {
            return pendingDialog;
        }

        private StyledDialogFragment getActiveDialog() {
            return activeDialog;
        }
    }

    @Override
    public void onStart() {
        DialogSlot slot = obtainSlot();

        // This lock covers only posting the work; the posted runnable locks the slot again when it
        // runs on the main thread.
        synchronized (slot) {
            slot.refreshDialog(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DialogSlot slot = obtainSlot();

        synchronized (slot) {
            slot.dismissAll();
        }
    }

    @Override
    public void onStop() {
        DialogSlot slot = obtainSlot();

        synchronized (slot) {
            // Stopping queues a generic error dialog unless the slot already holds one; the next
            // onStart dismisses it in favour of the connection dialog.
            slot.prepareDialog(this);
        }
    }
}
