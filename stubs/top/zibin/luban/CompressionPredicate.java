// Stand-in for Luban (top.zibin.luban.CompressionPredicate): which files get compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
