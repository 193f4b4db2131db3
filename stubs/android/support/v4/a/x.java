// Stand-in for the support library's FragmentTransaction under the shrunk name the app's code uses; the app's tab listeners only receive it and never use it.
package android.support.v4.a;

public class x {
}
