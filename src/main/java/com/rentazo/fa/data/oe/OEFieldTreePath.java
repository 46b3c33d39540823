/*
 * Stores a Swing TreePath as text in a string field, with default field ID 150, writing each
 * node's toString followed by "~". setPath writes that form, and getPath and getPathTokens split
 * it again. Nodes read back are Strings, not the original node objects.
 */
package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.tree.TreePath;

public class OEFieldTreePath extends OEFieldString {

    public OEFieldTreePath( OEField field )
    {
        super( field );
    }

    public OEFieldTreePath( int id, byte[] str )
    {
        super( id, str );
    }

    public OEFieldTreePath( int id, ByteBuffer str, int dataLen )
    {
        super( id, str, dataLen );
    }

    public OEFieldTreePath( String str )
    {
        super( 150, str );
    }

    public OEFieldTreePath( TreePath path )
    {
        // The cast selects the byte[] constructor over the String one; setPath then replaces the
        // data.
        super( 150, (byte[]) null );
        setPath( path );
    }

    public OEFieldTreePath( int id, TreePath path )
    {
        super( id, (String) null );
        setPath( path );
    }

    protected OEFieldTreePath()
    {
        super();
    }

    public String[] getPathTokens() {
        final String pathKey = getString();

        return PathTokenizer.getPathTokens(pathKey);
    }

    public TreePath getPath() {
        return getPath( getString() );
    }

    /**
     * Example: nodes Root and Accounts become "Root~Accounts~" followed by OEField.nullString,
     * stored as UTF-8 bytes. A node whose text contains "~" reads back as several nodes, and a
     * null path throws NullPointerException.
     */
    public void setPath( TreePath path ) {
        String str = "";
        Object[] names = path.getPath();

        for (int i=0; i < names.length; i++) {
            str = str.concat( names[ i ].toString() );
            str = str.concat( PathTokenizer.TOKEN );
        }

        str = str.concat( OEField.nullString );
        data = str.getBytes( StandardCharsets.UTF_8);
    }

    /**
     * StringTokenizer skips empty pieces, so "a~~b~" gives the two-node path a, b.
     */
    public static TreePath getPath( String pathStr ) {
        List<Object> items = new Vector<>();
        StringTokenizer st = new StringTokenizer( pathStr, PathTokenizer.TOKEN );

        while ( st.hasMoreTokens() ) {
            items.add( st.nextToken() );
        }
        return new TreePath( items.toArray() );
    }

    public static class PathTokenizer {
        private static final String TOKEN = "~";
        private static final String TOKEN_REGEX = Pattern.quote(TOKEN);
        private static final Pattern TOKEN_PATTERN = Pattern.compile( TOKEN_REGEX );

        /**
         * A regex split keeps inner empty pieces but drops trailing ones, so "a~~b~" counts 3,
         * unlike getPath's two nodes, and an empty key counts 1.
         */
        public static int getPathCount(String pathKey) {
            final String[] split = TOKEN_PATTERN.split(pathKey);
            return split.length;
        }

        public static String[] getPathTokens(String pathKey) {
            return TOKEN_PATTERN.split(pathKey);
        }
    }
}
