/*
 * A Tars protocol struct holding a single byte, padding, serialized at tag 0. readFrom and writeTo
 * move that byte through Tars streams, equals compares only that byte, and display and
 * displaySimple print it.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.tars.protocol.util.TarsDisplayer;
import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;
import com.qq.tars.protocol.util.TarsUtil;

/**
 * 普通应答包
 */
public final class TpnsPushCommReportRsp extends TarsStructBase implements Cloneable {

    public TpnsPushCommReportRsp() {
    }

    public String className() {
        // The name inside the Tars protocol, which differs from the Java class name returned by
        // fullClassName.
        return "TPNS_CLIENT_PROTOCOL.TpnsPushCommReportRsp";
    }

    public String fullClassName() {
        return "com.tencent.android.tpush.service.channel.protocol.TpnsPushCommReportRsp";
    }

    /**
     * The only data field, defaulting to 0. It is the value that is serialized, compared and
     * displayed.
     */
    public byte padding = 0;

    /**
     * 填充
     */

    public byte getPadding() {
        return this.padding;
    }

    /**
     * 填充
     */
    public void setPadding(byte _padding) {
        this.padding = _padding;
    }

    public TpnsPushCommReportRsp(byte padding) {

        this.padding = padding;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        TpnsPushCommReportRsp other = (TpnsPushCommReportRsp) o;
        // Equality depends on padding alone, so two instances holding the same byte are equal.
        return (TarsUtil.equals(this.padding, other.padding));
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, after a stack trace is printed on each call.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        TarsDisplayer _ds = new TarsDisplayer(_os, _level);
        _ds.display(padding, "padding");
    }

    @Override
    public void displaySimple(StringBuilder _os, int _level) {
        TarsDisplayer _ds = new TarsDisplayer(_os, _level);
        // Prints only the value, with no field name, unlike display.
        _ds.displaySimple(padding, false);
    }

    @Override
    public void readFrom(TarsInputStream _is) {
        // Tag 0 is marked required, so input lacking it fails instead of keeping the default.
        this.padding = _is.read(this.padding, 0, true);
    }

    @Override
    public void writeTo(TarsOutputStream _os) {
        _os.write(padding, 0);
    }
}
