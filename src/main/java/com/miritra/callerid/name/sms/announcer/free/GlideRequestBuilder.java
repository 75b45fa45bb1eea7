package com.miritra.callerid.name.sms.announcer.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.b_2;
import com.bumptech.glide.r.a_2;

/**
 * Each override calls the parent method and only casts the result so that chained calls keep the
 * GlideRequestBuilder type. The casts use the raw type, so TranscodeType is not checked at run
 * time.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.j_2<TranscodeType> implements Cloneable {

    /**
     * Package-private, so instances can be created only from code in this package.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.k requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> o0(com.bumptech.glide.r.e_2<TranscodeType> listener) {
        // Returns this rather than the parent's return value, and does the same in D0, F0 and G0.
        super.o0(listener);
        return (GlideRequestBuilder) this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(a_2<?> options) {
        return (GlideRequestBuilder) super.a(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c() {
        return (GlideRequestBuilder) super.c();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // Cloneable is declared here, so the parent's clone is cast back to this type.
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f(Class<?> type) {
        return (GlideRequestBuilder) super.f(type);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g() {
        return (GlideRequestBuilder) super.g();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h(com.bumptech.glide.load.o.j_2 strategy) {
        return (GlideRequestBuilder) super.h(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i(com.bumptech.glide.load.q.d.m strategy) {
        return (GlideRequestBuilder) super.i(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j(int resourceId) {
        return (GlideRequestBuilder) super.j(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> l(b_2 format) {
        return (GlideRequestBuilder) super.l(format);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> C0(Bitmap bitmap) {
        return (GlideRequestBuilder) super.C0(bitmap);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> D0(Uri uri) {
        super.D0(uri);
        return (GlideRequestBuilder) this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> E0(Integer integer) {
        return (GlideRequestBuilder) super.E0(integer);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> F0(Object model) {
        super.F0(model);
        return (GlideRequestBuilder) this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> G0(String string) {
        super.G0(string);
        return (GlideRequestBuilder) this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> S() {
        return (GlideRequestBuilder) super.S();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> T() {
        return (GlideRequestBuilder) super.T();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> U() {
        return (GlideRequestBuilder) super.U();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> X(int width, int height) {
        return (GlideRequestBuilder) super.X(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Y(com.bumptech.glide.g_2 priority) {
        return (GlideRequestBuilder) super.Y(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> c0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (GlideRequestBuilder) super.c0(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f0(com.bumptech.glide.load.g_2 key) {
        return (GlideRequestBuilder) super.f0(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g0(float value) {
        return (GlideRequestBuilder) super.g0(value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h0(boolean flag) {
        return (GlideRequestBuilder) super.h0(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i0(com.bumptech.glide.load.m<Bitmap> transformation) {
        return (GlideRequestBuilder) super.i0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> n0(boolean flag) {
        return (GlideRequestBuilder) super.n0(flag);
    }

}
