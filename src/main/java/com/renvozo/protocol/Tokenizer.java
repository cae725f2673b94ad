/*
 * Splits text on a literal delimiter string one token at a time, keeping its read position between
 * calls.
 */
package com.renvozo.protocol;

public final class Tokenizer
{
    private int pos = 0;
    private String text;
    private String delimiter;

    public Tokenizer(String t, String d)
    {
        this.text = t;
        this.delimiter = d;
        this.pos = 0;
    }

    public final String nextToken()
    {
        String result = "";
        // After the end every call returns "", so end of input cannot be told from an empty field:
        // "1,,3" gives "1", "", "3" and then "" on each later call.
        if (this.pos >= this.text.length()) {
            result = "";
        } else {
            int index = this.text.indexOf(this.delimiter, this.pos);
            if (index == -1) {
                result = this.text.substring(this.pos);
                this.pos = this.text.length();
            } else {
                result = this.text.substring(this.pos, index);
                this.pos = (index + this.delimiter.length());
            }
        }

        return result;
    }

    public final long nextLong() {
        // Missing or non-numeric tokens give 0.
        return CodeUtil.parseLongOrZero(nextToken());
    }
}
