package org.lucasr.dspec;

public final class R {
    public static final class attr {
        public static final int designSpec=0x7f010050;
    }
    public static final class styleable {
        /** Attributes that can be used with a DesignSpecFrameLayout.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #DesignSpecFrameLayout_designSpec org.lucasr.dspec:designSpec}</code></td><td></td></tr>
           </table>
           @see #DesignSpecFrameLayout_designSpec
         */
        public static final int[] DesignSpecFrameLayout={
            0x7f010050
        };
        /**
          <p>This symbol is the offset where the {@link org.lucasr.dspec.R.attr#designSpec}
          attribute's value can be found in the {@link #DesignSpecFrameLayout} array.
          @attr name org.lucasr.dspec:designSpec
        */
        public static final int DesignSpecFrameLayout_designSpec=0;
    }
}
