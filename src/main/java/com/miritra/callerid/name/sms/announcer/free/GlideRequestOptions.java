package com.miritra.callerid.name.sms.announcer.free;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b_2;
import com.bumptech.glide.r.a_2;

/**
 * Each override calls the parent method and only casts the result to GlideRequestOptions. Chained
 * calls therefore keep this type, and no state of its own is added. The casts hold only while the
 * parent returns this same object or a GlideRequestOptions.
 */
public final class GlideRequestOptions extends com.bumptech.glide.r.f_2 implements Cloneable {
    @Override
    public GlideRequestOptions j(int resourceId) {
        return (GlideRequestOptions) super.j(resourceId);
    }

    @Override
    public GlideRequestOptions l(b_2 format) {
        return (GlideRequestOptions) super.l(format);
    }

    @Override
    public GlideRequestOptions R() {
        // This one ignores the parent's return value and returns this.
        super.R();
        return (GlideRequestOptions) this;
    }

    @Override
    public GlideRequestOptions S() {
        return (GlideRequestOptions) super.S();
    }

    @Override
    public GlideRequestOptions T() {
        return (GlideRequestOptions) super.T();
    }

    @Override
    public GlideRequestOptions U() {
        return (GlideRequestOptions) super.U();
    }

    @Override
    public GlideRequestOptions X(int width, int height) {
        return (GlideRequestOptions) super.X(width, height);
    }

    @Override
    public GlideRequestOptions Y(com.bumptech.glide.g_2 priority) {
        return (GlideRequestOptions) super.Y(priority);
    }

    @Override
    public <Y> GlideRequestOptions c0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (GlideRequestOptions) super.c0(option, value);
    }

    @Override
    public GlideRequestOptions f0(com.bumptech.glide.load.g_2 key) {
        return (GlideRequestOptions) super.f0(key);
    }

    @Override
    public GlideRequestOptions g0(float value) {
        return (GlideRequestOptions) super.g0(value);
    }

    @Override
    public GlideRequestOptions h0(boolean flag) {
        return (GlideRequestOptions) super.h0(flag);
    }

    @Override
    public GlideRequestOptions i0(com.bumptech.glide.load.m<Bitmap> transformation) {
        return (GlideRequestOptions) super.i0(transformation);
    }

    @Override
    public GlideRequestOptions n0(boolean flag) {
        return (GlideRequestOptions) super.n0(flag);
    }

    @Override
    public GlideRequestOptions a(a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions d() {
        return (GlideRequestOptions) super.d();
    }

    @Override
    public GlideRequestOptions clone() {
        // Cloneable is declared here, so the parent's clone is cast back to this type.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions f(Class<?> type) {
        return (GlideRequestOptions) super.f(type);
    }

    @Override
    public GlideRequestOptions h(com.bumptech.glide.load.o.j_2 strategy) {
        return (GlideRequestOptions) super.h(strategy);
    }

    @Override
    public GlideRequestOptions i(com.bumptech.glide.load.q.d.m strategy) {
        return (GlideRequestOptions) super.i(strategy);
    }
}
