/*
 * Holds CGHViewWrapper, which keeps the object given at construction and returns it unchanged.
 */
package com.telvizo.cgh.ui;

/**
 * The screens the main frame shows, kept by view key.
 */
public class CGHViews {

    /** Holds the live screen of a view. */
    public static class CGHViewWrapper {

        /**
         * Typed Object, so callers cast it back to whatever they stored.
         */
        private final Object viewComponent;

        public CGHViewWrapper(Object viewComponent) {
            this.viewComponent = viewComponent;
        }

        public Object getViewComponent() {
            return viewComponent;
        }
    }
}
