// Stand-in for the txtmark markdown processor under the shrunk name the app's code uses; hands on to com.github.rjeschke.txtmark.Processor.
package com.a.a.a;

import com.github.rjeschke.txtmark.Processor;

public class n {

    public static String a(String markdown) {
        return Processor.process(markdown);
    }
}
