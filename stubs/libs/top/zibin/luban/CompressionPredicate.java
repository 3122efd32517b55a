// Stand-in for Luban: only the members this app calls.
package top.zibin.luban;

/** True for a path that should be compressed. */
public interface CompressionPredicate {
    boolean apply(String path);
}
