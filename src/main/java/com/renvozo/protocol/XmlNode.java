/*
 * Turns an XML string into a tree of XmlNode by recursive descent and answers lookups on direct
 * children. parse skips one leading processing instruction and hands the root to parseElement,
 * which reads a tag and then recurses for each child until the matching close tag. Each
 * parseElement call reports where it stopped through the static parsePos, which every call
 * overwrites, so callers read it right after the call returns. Structural errors are logged
 * through TokenClient.setClientInfo, often with the offending line from reportLine, and make the
 * whole parse return null. Attributes are dropped, and only elements without children keep text.
 */
package com.renvozo.protocol;

/**
 * Minimal XML tree node. name holds the tag name, text holds the unescaped content, and children
 * form a linked list through firstChild and nextSibling.
 */
public final class XmlNode
{
    String name;
    String text;
    XmlNode firstChild;
    XmlNode nextSibling;

    /**
     * Set to -1 when parseElement starts and to the index just past the element's closing '>' when
     * it succeeds.
     */
    static int parsePos;

    private XmlNode(String tag)
    {
        this.name = tag;
        this.text = "";
        this.firstChild = null;
        this.nextSibling = null;
    }

    private static XmlNode createTag(String data, int start, int end)
    {
        XmlNode tag = null;

        String s;

        try
        {
            // The range excludes the angle brackets and, for self-closing tags, the slash.
            s = data.substring(start, end);
            s = extractName(s);

            if (s.length() == 0) {
                // An empty name, as in "<>" or "< />", is reported and yields null.
                reportLine(data, start);
                TokenClient.setClientInfo("vxml error : tag is empty");
            } else {
                tag = new XmlNode(s);
            }
        } catch (Throwable localThrowable) {
            TokenClient.setClientInfo("catch tagCreate"); }
        return tag;
    }

    public static String replaceAll(String s, String target, String replacement)
    {
        // Literal, non-regex replacement of every occurrence; the search resumes after the
        // inserted text, so a replacement containing the target is not rescanned:
        // replaceAll("aXa", "a", "aa") gives "aaXaa".
        int searchPos = 0;
        while (true) {
            int found = s.indexOf(target, searchPos);
            if (found < 0) {
                return s;
            }
            s = s.substring(0, found) + replacement + s.substring(target.length() + found);
            searchPos = found + replacement.length();
        }
    }

    private static void reportLine(String text, int pos)
    {
        int linePos = 0;
        int lineStart = 0;
        int lineNum = 0;
        int nl;

        while ((linePos >= 0) && (linePos <= pos)) {
            lineNum++;
            nl = text.indexOf("\n", linePos);
            if (nl >= 0) {
                lineStart = linePos;
                linePos = nl + 1;
            } else {
                lineStart = linePos;
                linePos = nl;
            }
        }

        // With no newline after pos, the line runs to the end of the text.
        if (linePos == -1) {
            linePos = text.length();
        }
        String line = "";
        try {
            line = text.substring(lineStart, linePos);
            TokenClient.setClientInfo("line " + lineNum + " : " + line);
        } catch (Throwable localThrowable) {
            TokenClient.setClientInfo("catch line"); }
    }

    private static XmlNode parseElement(String s, int start)
    {
        XmlNode element = null;
        String closeName;

        try {
            parsePos = -1;

            // The first '>' after start ends the tag, and a '/' right before it marks a
            // self-closing element with no children or text.
            int closePos = s.indexOf(">", start);
            if (closePos < 0) {
                reportLine(s, start);
                TokenClient.setClientInfo("vxml error : '>' is missing");
            } else if (s.charAt(closePos - 1) == '/')
            {
                XmlNode tag = createTag(s, start + 1, closePos - 1);
                if (tag == null) {
                    element = tag;
                } else {
                    // A self-closing element ends right after its '>'.
                    parsePos = closePos + 1;
                    element = tag;
                }
            }
            else
            {
                XmlNode tag = createTag(s, start + 1, closePos);
                if (tag == null) {
                    element = tag;
                } else {
                    // For "<r><a>1</a><b/></r>" scanning starts at index 3, child a ends with
                    // parsePos 11, child b with 15, and "</r>" at 15 sets parsePos to 19, leaving
                    // r's text empty.
                    int scanPos = closePos + 1;
                    XmlNode lastChild = null;
                    // Any error below leaves the result null
                    while (true)
                    {
                        // Each loop step either finds the closing tag or parses one child starting
                        // at the next '<'; text between children is skipped.
                        int openPos = s.indexOf("<", scanPos);
                        if (openPos < 0) {
                            reportLine(s, scanPos);
                            TokenClient.setClientInfo("vxml error : closing tag </" + tag.name + "> is missing");
                            break;
                        }

                        if (s.charAt(openPos + 1) == '/')
                        {
                            int closeIdx = s.indexOf(">", openPos + 2);
                            if (closeIdx < 0) {
                                reportLine(s, openPos + 2);
                                TokenClient.setClientInfo("vxml error : '>' is missing");
                                break;
                            }

                            closeName = extractName(s.substring(openPos + 2, closeIdx));
                            // The closing name must equal the opening name exactly; a mismatch
                            // stops the parse.
                            if (closeName.compareTo(tag.name) != 0) {
                                reportLine(s, openPos);
                                TokenClient.setClientInfo("vxml error : found </" + closeName + "> instead of </" + tag.name + ">");
                                break;
                            }

                            // Only a childless element keeps text, taken raw between its open and
                            // close tags and then unescaped; for "<a>1</a>" the text is "1".
                            if (tag.firstChild == null) {
                                tag.text = unescapeXml(s.substring(scanPos, openPos));
                            }
                            parsePos = closeIdx + 1;
                            element = tag;
                            break;
                        }

                        // The recursive call overwrites parsePos, which is checked at once and
                        // becomes the next scan position.
                        XmlNode child = parseElement(s, openPos);
                        if ((child == null) || (parsePos < 0)) {
                            break;
                        }

                        if (lastChild != null) {
                            lastChild.nextSibling = child;
                        } else {
                            tag.firstChild = child;
                        }

                        scanPos = parsePos;
                        lastChild = child;
                    }
                }
            }
        } catch (Throwable localThrowable) {
            // Exceptions, such as a '<' as the very last character, are caught here and logged.
            TokenClient.setClientInfo("catch parseTag");
        }

        return element;
    }

    public static XmlNode parse(String s)
    {
        XmlNode localXmlNode = null;
        int pos;
        try
        {
            pos = s.indexOf("<", 0);
            // Only one "<?" prolog is skipped; the next '<' must open the root element.
            if ((pos >= 0) && (s.charAt(pos + 1) == '?'))
            {
                pos = s.indexOf("<", pos + 1);
            }
            if (pos < 0) {
                reportLine(s, 0);
                TokenClient.setClientInfo("vxml error : '<' is missing");
            } else if (s.charAt(pos + 1) == '/') {
                reportLine(s, pos);
                TokenClient.setClientInfo("vxml error : '<' is missing, found '</'");
            }
            else {
                // Anything after the root element's closing tag is not examined.
                localXmlNode = parseElement(s, pos);
            }
        }
        catch (Throwable localThrowable)
        {
            TokenClient.setClientInfo("catch parse"); }
        return localXmlNode;
    }

    /**
     * Each "&#xHH;" becomes one ISO-8859-1 char holding the low byte of the value, so "&#x141;"
     * yields 'A'. The search restarts from the beginning each pass. It stops at the first entity
     * that fails to parse or lacks ';'.
     */
    private static String decodeHexEntities(String s)
    {
        String str = "";

        int ampPos = 0;
        String result;
        while (true)
        {
            ampPos = s.indexOf("&#x");
            if (ampPos < 0) {
                result = s;
                break;
            }

            int semicolonPos = s.indexOf(";", ampPos);
            if (semicolonPos < 0) {
                result = s;
                break;
            }

            // Text between "&#x" and ';' is parsed as base 16; "x&#x41;y" gives the value 65 and
            // the text "xAy".
            str = s.substring(ampPos + 3, semicolonPos);
            try
            {
                int value = Integer.parseInt(str, 16);
                byte[] b = new byte[1];
                b[0] = (byte)value;
                s = s.substring(0, ampPos) + new String(b, "ISO8859_1") + s.substring(semicolonPos + 1);
            } catch (Throwable localThrowable) {
                TokenClient.setClientInfo("catch StringHexchar");
                result = s;
                break;
            }
        }

        return result;
    }

    /**
     * Works like the hex pass: "&#65;" gives "A", and values above 255 keep only their low byte.
     */
    private static String decodeDecEntities(String s)
    {
        String str = "";

        int ampPos = 0;
        String result;
        while (true)
        {
            ampPos = s.indexOf("&#");
            if (ampPos < 0) {
                result = s;
                break;
            }

            int semicolonPos = s.indexOf(";", ampPos);
            if (semicolonPos < 0) {
                result = s;
                break;
            }

            str = s.substring(ampPos + 2, semicolonPos);
            try
            {
                // Text between "&#" and ';' must be a base-10 int; "&#abc;" fails and ends
                // decoding, leaving the rest as is.
                int value = Integer.parseInt(str);
                byte[] b = new byte[1];
                b[0] = (byte)value;
                s = s.substring(0, ampPos) + new String(b, "ISO8859_1") + s.substring(semicolonPos + 1);
            } catch (Throwable localThrowable) {
                TokenClient.setClientInfo("catch StringDecchar");
                result = s;
                break;
            }
        }

        return result;
    }

    private static String unescapeXml(String s)
    {
        // Runs on the text of one element after its structure is parsed, so a decoded '<' is never
        // read as markup.
        s = replaceAll(s, "&lt;", "<");
        s = replaceAll(s, "&gt;", ">");
        s = replaceAll(s, "&quot;", "\"");
        s = replaceAll(s, "&apos;", "'");

        // Hex must run before decimal. "&#x41;" also matches "&#" and would fail decimal parsing,
        // which stops all further decoding.
        s = decodeHexEntities(s);
        s = decodeDecEntities(s);
        // &amp; is replaced last, so "&amp;lt;" or "&amp;quot;" ends as "&lt;" or "&quot;".
        s = replaceAll(s, "&amp;", "&");

        return s;
    }

    private static String extractName(String s)
    {
        String result;
        if (s == null)
        {
            result = null;
        }
        else {
            result = s.trim();

            // After trimming, only a space or a newline ends the name, so " item id='3' " gives
            // "item", while a tab does not end it.
            int pos = result.indexOf(" ");
            if (pos >= 0) {
                result = result.substring(0, pos).trim();
            }
            pos = result.indexOf("\n");
            if (pos >= 0)
                result = result.substring(0, pos).trim();
        }
        return result;
    }

    public final String getValue() {
        return this.text == null ? "" : this.text;
    }

    public final String getChildValue(String s) {
        String str = "";
        // Searches direct children only and returns the first match's text; a missing child and an
        // empty child both give "".
        XmlNode localXmlNode = this.firstChild;
        while (localXmlNode != null) {
            if (s.compareTo(localXmlNode.name) == 0) {
                str = localXmlNode.getValue();
                break;
            }
            localXmlNode = localXmlNode.nextSibling;
        }
        return str;
    }

    public final long getValueAsLong()
    {
        long l = 0L;
        try {
            // Uses Integer.parseInt on the untrimmed text: empty text gives 0 silently, while "
            // 5", non-numbers and values beyond int range give 0 and are logged.
            if ((this.text != null) && (this.text.length() != 0))
                l = Integer.parseInt(this.text);
        }
        catch (Throwable localThrowable) {
            TokenClient.setClientInfo("catch getValInt"); }
        return l;
    }

    public final long getChildValueAsLong(String s)
    {
        long result = 0L;
        // The first direct child with the name wins; a missing child gives 0.
        XmlNode currentNode = this.firstChild;

        while (currentNode != null)
        {
            if (s.compareTo(currentNode.name) == 0)
            {
                result = currentNode.getValueAsLong();
                break;
            }
            currentNode = currentNode.nextSibling;
        }

        return result;
    }

    public final XmlNode[] getChildren(String tagName) {
        // Two passes over the sibling list: the first counts matches to size the array exactly,
        // and the second fills it in document order; no match gives an empty array.
        int count = 0;
        XmlNode currentNode = this.firstChild;
        while (currentNode != null) {
            if (tagName.compareTo(currentNode.name) == 0) {
                count++;
            }
            currentNode = currentNode.nextSibling;
        }

        XmlNode[] children = new XmlNode[count];

        int index = 0;
        currentNode = this.firstChild;
        while (currentNode != null) {
            if (tagName.compareTo(currentNode.name) == 0) {
                children[(index++)] = currentNode;
            }
            currentNode = currentNode.nextSibling;
        }

        return children;
    }
}
