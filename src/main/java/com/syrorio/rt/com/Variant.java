/*
 * Wraps a COM VARIANT, keeping its type code in m_vt and leaving the value to the native methods
 * of the library loaded by the static initializer. The value constructors and every typed get and
 * put method go through those natives. Only the null and empty handling, getvt, noParam and the
 * type check in verify are written in Java. Type codes combine a base type in the low byte with
 * the VariantArray and VariantByref flag bits.
 */
package com.syrorio.rt.com;

/**
 * Wrapper around a COM VARIANT.
 */
public class Variant {
	/**
	 * Base type codes; verify compares these against the low byte of m_vt, so each must stay below
	 * 0x100.
	 */
	final static public int VariantEmpty            =    0;
	final static public int VariantNull             =    1;
	final static public int VariantShort            =    2;
	final static public int VariantInt              =    3;
	final static public int VariantFloat            =    4;
	final static public int VariantDouble           =    5;
	final static public int VariantCurrency         =    6;
	final static public int VariantDate             =    7;
	final static public int VariantString           =    8;
	final static public int VariantDispatch         =    9;
	final static public int VariantError            =   10;
	final static public int VariantBoolean          =   11;
	final static public int VariantVariant          =   12;
	final static public int VariantObject           =   13;
	final static public int VariantByte             =   16;
	/**
	 * Masks off the flag bits to leave the base type, e.g. VariantArray | VariantString = 0x2008,
	 * and 0x2008 & 0x00ff = 8.
	 */
	final static public int VariantTypeMask =   0x00ff;
	final static public int VariantArray    =   0x2000;
	final static public int VariantByref    =   0x4000;
	/**
	 * getvt returns m_vt; no Java code outside putNull assigns it. No Java code in this class
	 * reads or writes m_ptr.
	 */
	private int m_vt;
	private int m_ptr;
	
	static {
		// If loading fails, the error is only printed and init() never runs, so the class still
		// loads but every later native call throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("agcom_jni");
			init();
		}
		catch (UnsatisfiedLinkError ule) {
			System.out.println("Unable to load COM Support DLL:" + ule.toString());
		}
	}
	private static native void init();
	
	public Variant() {
	}
	
	/**
	 * Each value constructor chains to the no-argument one and then stores through the matching
	 * native put method, so it needs the library to have loaded.
	 */
	public Variant(final int val) {
		this();
		this.putInt(val);
	}
	
	public Variant(final double val) {
		this();
		this.putDouble(val);
	}
	
	public Variant(final boolean val) {
		this();
		this.putBoolean(val);
	}
	
	public Variant(final String val) {
		this();
		this.putString(val);
	}
	
	public native void changeType(final int newvt);
	
	protected native void finalize();
	
	public native boolean getBoolean();
	
	public native void putBoolean(final boolean val);
	
	public native void putBooleanRef(final boolean val);
	
	public native byte getByte();
	
	public native void putByte(final byte val);
	
	public native void putByteRef(final byte val);
	
	public native void putByteArray(byte[] vals);
	
	public native void putCharArray(final char[] vals);
	
	public native long getCurrency();
	
	public native void putCurrency(final long val);
	
	public native void putCurrencyRef(final long val);
	
	public native double getDate();
	
	public native void putDate(final double val);
	
	public native void putDateRef(final double val);
	
	public native float getFloat();
	
	public native void putFloat(final float val);
	
	public native void putFloatRef(final float val);
	
	public native double getDouble();
	
	public native void putDouble(final double val);
	
	public native void putDoubleRef(final double val);
	
	public native IUnknown getDispatch();
	
	public native void putDispatch(final Object val);
	
	public native void putDispatchRef(final Object val);
	
	public native int getError();
	
	public native void putError(final int val);
	
	public native void putErrorRef(final int val);
	
	public native IUnknown getObject();
	
	public native void putObject(final Object val);
	
	public native void putObjectRef(final Object val);
	
	public native short getShort();
	
	public native void putShort(final short val);
	
	public native void putShortRef(final short val);
	
	public native int getInt();
	
	public native void putInt(final int val);
	
	public native void putIntRef(final int val);
	
	public native String getString();
	
	public native void putString(final String val);
	
	public native void putStringRef(final String val);
	
	/**
	 * Clears any held value first, then sets the type in Java, so a following getNull passes
	 * verify.
	 */
	public void putNull() {
		this.VariantClear();
		this.m_vt = VariantNull;
	}
	
	/**
	 * getNull and getEmpty return nothing; they only assert the type and throw ClassCastException
	 * on a mismatch.
	 */
	public void getNull() {
		this.verify(VariantNull);
	}
	
	public void getEmpty() {
		this.verify(VariantEmpty);
	}
	
	public void putEmpty() {
		this.VariantClear();
	}
	
	public int getvt() {
		return this.m_vt;
	}
	
	/**
	 * Fills in the error value DISP_E_PARAMNOTFOUND (0x80020004),
	 * which marks a missing optional parameter.
	 */
	public void noParam() {
		this.putError(-2147352572);
	}
	
	public native Variant[] getVariantArray();
	
	public native void putVariantArray(final Variant[] vt);
	
	public native void putVariantArrayRef(final Variant[] vt);
	
	public native void VariantClear();
	
	/**
	 * Accepts an exact match, or a match on the low byte alone, so flagged types pass. For
	 * example, m_vt 0x4001 (VariantByref | VariantNull) passes verify(VariantNull).
	 */
	private void verify(final int vt) {
		if (vt == this.m_vt) {
			return;
		}
		if (vt == (this.m_vt & VariantTypeMask)) {
			return;
		}
		// Any other type ends here, e.g. m_vt VariantInt (3) checked against VariantNull (1)
		// matches neither the full code nor the low byte.
		throw new ClassCastException();
	}
}
