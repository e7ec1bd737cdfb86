package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.m.j;
import com.bumptech.glide.m.k;
import com.bumptech.glide.m.l;
import com.bumptech.glide.m.p.u;
import com.bumptech.glide.m.p.z.e_2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class VideoBitmapDecoder
  implements l<ParcelFileDescriptor, Bitmap>
{
  public static final j<Integer> d = j.a("com.bumptech.glide.load.resource.bitmap.VideoBitmapDecode.FrameOption", null, new j.b_2<Integer>()
  {
    private final ByteBuffer a = ByteBuffer.allocate(4);
    
    @Override
    public void a(byte[] keyBytes, Integer value, MessageDigest digest)
    {
      if (value == null) {
        return;
      }
      digest.update(keyBytes);
      synchronized (this.a)
      {
        this.a.position(0);
        digest.update(this.a.putInt(value.intValue()).array());
        return;
      }
    }
  });
  private static final c_2 e = new c_2();
  public static final j<Long> c = j.a("com.bumptech.glide.load.resource.bitmap.VideoBitmapDecode.TargetFrame", Long.valueOf(-1L), new j.b_2<Long>()
  {
    private final ByteBuffer a = ByteBuffer.allocate(8);
    
    @Override
    public void a(byte[] keyBytes, Long value, MessageDigest digest)
    {
      digest.update(keyBytes);
      synchronized (this.a)
      {
        this.a.position(0);
        digest.update(this.a.putLong(value.longValue()).array());
        return;
      }
    }
  });
  private final e_2 a;
  
  private final c_2 b;
  
  public VideoBitmapDecoder(Context context)
  {
    this(Glide.get(context).getBitmapPool());
  }
  
  public VideoBitmapDecoder(e_2 bitmapPool)
  {
    this(bitmapPool, e);
  }
  
  VideoBitmapDecoder(e_2 bitmapPool, c_2 retrieverFactory)
  {
    this.a = bitmapPool;
    this.b = retrieverFactory;
  }
  
  @Override
  public u<Bitmap> a(ParcelFileDescriptor data, int width, int height, k options)
    throws IOException
  {
    long targetFrame = options.a(c).longValue();
    if ((targetFrame < 0L) && (targetFrame != -1L)) {
      throw new IllegalArgumentException("Requested frame must be non-negative, or DEFAULT_FRAME, given: " + targetFrame);
    }
    Integer frameOption = options.a(d);
    MediaMetadataRetriever retriever = this.b.a();
    Bitmap bitmap;
    try
    {
      retriever.setDataSource(data.getFileDescriptor());
      // -1 asks the retriever for its default frame
      if (targetFrame == -1L) {
        bitmap = retriever.getFrameAtTime();
      } else if (frameOption == null) {
        bitmap = retriever.getFrameAtTime(targetFrame);
      } else {
        bitmap = retriever.getFrameAtTime(targetFrame, frameOption.intValue());
      }
    }
    catch (RuntimeException ex)
    {
      throw new IOException(ex);
    }
    finally
    {
      retriever.release();
    }
    data.close();
    return d_2.a(bitmap, this.a);
  }
  
  @Override
  public boolean a(ParcelFileDescriptor data, k options)
  {
    return true;
  }
  
  static class c_2
  {
    public MediaMetadataRetriever a()
    {
      return new MediaMetadataRetriever();
    }
  }
}
