package com.tencent.android.tpush.service.channel.protocol;

import b.j.a.a.c_2;
import b.j.a.a.e_2;
import b.j.a.a.f_2;
import b.j.a.a.g_2;
import b.j.a.a.h;

/**
 * 普通应答包
 */
public final class TpnsPushCommReportRsp extends g_2 implements Cloneable {

    public TpnsPushCommReportRsp() {
    }

    public String className() {
        return "TPNS_CLIENT_PROTOCOL.TpnsPushCommReportRsp";
    }

    public String fullClassName() {
        return "com.tencent.android.tpush.service.channel.protocol.TpnsPushCommReportRsp";
    }

    /**
     * Stays 0 unless set or passed to the one-argument constructor.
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
            // If cloning is refused, the exception is swallowed and null is returned.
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
        return (h.a(this.padding, other.padding));
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        c_2 _ds = new c_2(_os, _level);
        _ds.a(padding, "padding");
    }

    @Override
    public void displaySimple(StringBuilder _os, int _level) {
        c_2 _ds = new c_2(_os, _level);
        _ds.u(padding, false);
    }

    @Override
    public void readFrom(e_2 _is) {
        // Reads index 0 with the current padding passed along, mirroring writeTo.
        this.padding = _is.b(this.padding, 0, true);
    }

    @Override
    public void writeTo(f_2 _os) {
        // Padding is written at index 0, the same index readFrom uses, so the two calls must stay
        // paired if fields are added.
        _os.e(padding, 0);
    }
}
