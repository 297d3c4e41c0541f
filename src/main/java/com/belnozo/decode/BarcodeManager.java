package com.belnozo.decode;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.belnozo.device.ErrorManager;
import com.belnozo.device.configuration.ConfigException;
import com.belnozo.device.configuration.PropertyEditor;
import com.belnozo.interfaces.scanner.sdk.decode.IDeinitActionListener;
import com.belnozo.interfaces.scanner.sdk.decode.IInitActionListener;
import com.belnozo.interfaces.scanner.sdk.decode.IReadActionListener;
import com.belnozo.interfaces.scanner.sdk.decode.IStartActionListener;
import com.belnozo.interfaces.scanner.sdk.decode.IStopActionListener;
import com.belnozo.interfaces.scanner.sdk.decode.ITimeoutActionListener;
import com.belnozo.interfaces.scanner.sdk.server.IScannerService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The main entry point for all public APIs related to barcode decoding.
 */
public class BarcodeManager implements PropertyEditor
{
	/**
	 * Tag under which this class logs every callback.
	 */
	private final static String TAG = "BarcodeManager";

	/**
	 * When true, every callback is logged; the decoded barcode text never is.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Each map ties a caller's listener to the binder transport registered with the service for
	 * it. The same transport object is needed to unregister, so an entry must stay until the
	 * matching remove call. Keys are matched by the listener's equals and hashCode.
	 */
	private HashMap<ReadListener, DecodeReadTransport> mReadListeners = new HashMap<ReadListener, DecodeReadTransport>();
	private HashMap<StartListener, DecodeStartTransport> mStartListeners = new HashMap<StartListener, DecodeStartTransport>();
	private HashMap<StopListener, DecodeStopTransport> mStopListeners = new HashMap<StopListener, DecodeStopTransport>();
	private HashMap<TimeoutListener, DecodeTimeoutTransport> mTimeoutListeners = new HashMap<TimeoutListener, DecodeTimeoutTransport>();
	private HashMap<InitListener, DecodeInitTransport> mInitListeners = new HashMap<InitListener, DecodeInitTransport>();
	private HashMap<DeinitListener, DecodeDeinitTransport> mDeinitListeners = new HashMap<DeinitListener, DecodeDeinitTransport>();

	/**
	 * Name-to-code table shared by both conversion methods. It is filled once by the static block
	 * and only read afterwards.
	 */
	private static HashMap<String, Integer> nonPrintCharHashmap = new HashMap<String, Integer>();

	/**
	 * Intent action used to send explicit broadcast in order to start Decoding.
	 */
	public static final String ACTION_START_DECODE = "com.belnozo.decode.action.START_DECODE";

	/**
	 * Intent action used to send explicit broadcast in order to stop Decoding.
	 */
	public static final String ACTION_STOP_DECODE = "com.belnozo.decode.action.STOP_DECODE";

	/**
	 * Index i holds the bracketed name of char code i, from 0 to 31: "[NUL]" is 0, "[CR]" at index
	 * 13 is char 13, "[US]" at index 31 is char 31. Inserting or reordering an entry shifts the
	 * code of every entry after it.
	 */
	private static final String[] NON_PRINTABLE_CHARS = { "[NUL]", "[SOH]", "[STX]", "[ETX]", "[EOT]",
			"[ENQ]", "[ACK]", "[BEL]", "[BS]", "[HT]", "[LF]", "[VT]", "[FF]", "[CR]", "[SO]", "[SI]",
			"[DLE]", "[DC1]", "[DC2]", "[DC3]", "[DC4]", "[NAK]", "[SYN]", "[ETB]", "[CAN]", "[EM]",
			"[SUB]", "[ESC]", "[FS]", "[GS]", "[RS]", "[US]" };

	/**
	 * The hardware keycode related to barcode trigger button.
	 */
	public static final int KEYCODE_BARCODE = getBarcodeKeycode();
	/**
	 * Static initializers run in textual order, so this block must stay below both the
	 * NON_PRINTABLE_CHARS array and the nonPrintCharHashmap field. Otherwise it would see them as
	 * null.
	 */
	static
	{

		for (int i = 0; i < NON_PRINTABLE_CHARS.length; ++i)
		{
			nonPrintCharHashmap.put(NON_PRINTABLE_CHARS[i], i);
		}
		// DEL does not follow on from 0 to 31, so it is added outside the index loop by its code,
		// 0x7F (127).
		nonPrintCharHashmap.put("[DEL]", 0x7F);
	}

	/**
	 * The default constructor for this class. It binds to the "scanner"
	 * service.
	 */
	public BarcodeManager() throws DecodeException
	{
		IScannerService service = null;
		try
		{
			// The service is looked up by the name "scanner". A null binder from the lookup makes
			// asInterface yield null, and the next line turns that into an error.
			service = IScannerService.Stub.asInterface(ServiceManager.getService("scanner"));

			if (service == null) throw new DecodeException("null reference", -65535);

			// mService is set only after the null check, and any failure throws, so every other
			// method uses mService without checking it.
			mService = service;

			mEManager = ErrorManager.EMSingleton.getInstance();

		} catch (Exception e)
		{
			// Every failure is rewrapped here with only its message, including the null-service
			// case above. The caller sees a DecodeException whose text ends in " in BarcodeManager
			// constructor".
			throw new DecodeException(e.getMessage() + " in BarcodeManager constructor");
		}
	}

	/**
	 * Replaces each non printable char in the data with its bracketed name
	 * (for example "[CR]").
	 * 
	 * @param data The data to convert.
	 * 
	 * @return The converted data.
	 */
	public static String convertFromNonPrintableChars(String data)
	{
		// Null and empty input both give "", never null.
		if (data == null || data.isEmpty()) return "";

		String stringData = data;
		// Map order is unspecified, but each pass emits only printable bracket text, which no
		// later pass can match, so the order does not change the result. Example: "A\rB" becomes
		// "A[CR]B".
		for (Map.Entry<String, Integer> pairs : nonPrintCharHashmap.entrySet())
		{
			stringData = stringData.replace(String.valueOf((char) pairs.getValue().intValue()), pairs.getKey());
		}

		return stringData;
	}

	/**
	 * Replaces each bracketed name (for example "[CR]") in the data with the
	 * non printable char it stands for.
	 * 
	 * @param inData The data to convert.
	 * 
	 * @return The converted data.
	 */
	public static String convertToNonPrintableChars(String inData)
	{
		// The literal "None" is treated like no data and also yields "".
		if (inData == null || inData.equals("None") || inData.isEmpty()) return "";
		String outData = inData;

		// Order is again irrelevant, because each pass emits a single control char, which holds no
		// bracket and cannot form another name. Only the exact names in the table are replaced, so
		// "[cr]" or "[XYZ]" stay as they are.
		for (Map.Entry<String, Integer> pairs : nonPrintCharHashmap.entrySet())
		{
			char nonPrint = (char) pairs.getValue().intValue();
			outData = outData.replace(pairs.getKey(), String.valueOf(nonPrint));
		}

		return outData;
	}

	private ErrorManager.EMSingleton mEManager;

	/**
	 * Its result becomes KEYCODE_BARCODE, fixed once when the class loads.
	 */
	private static int getBarcodeKeycode()
	{
		return 180;
	}

	private IScannerService mService;

	/**
	 * Binder callback object for deinit events. The service calls it on a binder thread, and it
	 * reposts the event to mListenerHandler so onScanDeinit runs on the thread that created this
	 * transport.
	 */
	private class DecodeDeinitTransport extends IDeinitActionListener.Stub
	{
		protected static final int MSG_SCANNER_DEINIT = 1;

		protected final Handler mListenerHandler;

		private DeinitListener mListener;

		public DecodeDeinitTransport(DeinitListener listener)
		{
			mListener = listener;
			// Handler() binds to the Looper of the current thread, which is the thread calling
			// addDeinitListener. That thread must have a Looper, or construction throws.
			mListenerHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{

						case MSG_SCANNER_DEINIT:

							mListener.onScanDeinit();
							break;

						default:
							break;
					}
				}
			};
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * com.belnozo.interfaces.scanner.sdk.decode.IDeinitActionListener#onDeinitEventReceived
		 * ()
		 */
		public void onDeinitEventReceived()
		{
			if (DEBUG) Log.d(TAG, "+onDeinitEventReceived");

			Message msg = Message.obtain();
			msg.what = MSG_SCANNER_DEINIT;
			// A still-pending deinit message is dropped first, so several quick events reach the
			// listener as one call, not a backlog.
			mListenerHandler.removeMessages(MSG_SCANNER_DEINIT);
			mListenerHandler.sendMessage(msg);

		}
	}

	/**
	 * Binder callback object for init events, reposted to the creating thread's Looper like
	 * DecodeDeinitTransport.
	 */
	private class DecodeInitTransport extends IInitActionListener.Stub
	{
		protected static final int MSG_SCANNER_INIT = 1;

		protected final Handler mListenerHandler;

		private InitListener mListener;

		public DecodeInitTransport(InitListener listener)
		{
			mListener = listener;
			// Bound to the Looper of the thread calling addInitListener, which must have one.
			mListenerHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{

						case MSG_SCANNER_INIT:

							mListener.onScanInit();
							break;

						default:
							break;
					}
				}
			};
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * com.belnozo.interfaces.scanner.sdk.decode.IInitActionListener#onInitEventReceived
		 * ()
		 */
		public void onInitEventReceived()
		{
			if (DEBUG) Log.d(TAG, "+onInitEventReceived");

			Message msg = Message.obtain();
			msg.what = MSG_SCANNER_INIT;
			// Coalesces repeated init events that the listener has not yet handled.
			mListenerHandler.removeMessages(MSG_SCANNER_INIT);
			mListenerHandler.sendMessage(msg);

		}

	}

	/**
	 * Binder callback object for decoded barcodes. Unlike the other transports, it never drops a
	 * pending message, so each decode reaches onRead, in arrival order.
	 */
	private class DecodeReadTransport extends IReadActionListener.Stub
	{
		protected static final int MSG_BARCODE_DATA = 1;

		protected final Handler mListenerHandler;

		private ReadListener mListener;

		public DecodeReadTransport(ReadListener listener)
		{
			mListener = listener;
			// Bound to the Looper of the thread calling addReadListener, which must have one.
			mListenerHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{

						case MSG_BARCODE_DATA:
							// The handler casts obj to DecodeResult, so whatever
							// onBarcodeDataReceived stores in obj must be one.
							DecodeResult result = (DecodeResult) msg.obj;
							mListener.onRead(result);
							break;

						default:
							break;
					}
				}
			};
		}

		public void onBarcodeDataReceived(String barcodeData, int symbology, byte[] rawData)
		{
			if (DEBUG) Log.d(TAG, "+onBarcodeDataReceived");

			// The result is built on the binder thread and handed over whole through the message.
			Barcode barcode = new Barcode(barcodeData, symbology, rawData);

			Message msg = Message.obtain();
			msg.what = MSG_BARCODE_DATA;
			msg.obj = barcode;
			// There is no removeMessages call here, so a burst of reads queues one message per
			// barcode.
			mListenerHandler.sendMessage(msg);
		}
	}

	/**
	 * Binder callback object for start events, reposted to the Looper of the thread that called
	 * addStartListener.
	 */
	private class DecodeStartTransport extends IStartActionListener.Stub
	{
		private final int MSG_BARCODE_START = 1;

		private StartListener mListener;

		protected final Handler mListenerHandler;

		public DecodeStartTransport(StartListener listener)
		{
			mListener = listener;
			mListenerHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{

						case MSG_BARCODE_START:
							mListener.onScanStarted();
							break;

						default:
							break;
					}
				}
			};
		}

		public void onStartEventReceived()
		{
			if (DEBUG) Log.i(TAG, "+onStartEventReceived");

			Message msg = Message.obtain();
			msg.what = MSG_BARCODE_START;
			// Coalesces start events not yet delivered, so the listener sees at most one pending
			// call.
			mListenerHandler.removeMessages(MSG_BARCODE_START);
			mListenerHandler.sendMessage(msg);
		}

	}

	/**
	 * Binder callback object for stop events, reposted to the Looper of the thread that called
	 * addStopListener.
	 */
	private class DecodeStopTransport extends IStopActionListener.Stub
	{
		private final int MSG_BARCODE_STOP = 1;

		private StopListener mListener;

		private Handler mListenerHandler;

		public DecodeStopTransport(StopListener listener)
		{
			mListener = listener;
			mListenerHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case MSG_BARCODE_STOP:
							mListener.onScanStopped();
							break;

						default:
							break;
					}
				}
			};
		}

		public void onStopEventReceived()
		{
			if (DEBUG) Log.i(TAG, "+onStopEventReceived");
			Message msg = Message.obtain();
			msg.what = MSG_BARCODE_STOP;
			// Coalesces stop events not yet delivered.
			mListenerHandler.removeMessages(MSG_BARCODE_STOP);
			mListenerHandler.sendMessage(msg);
		}

	}

	/**
	 * Binder callback object for timeout events, reposted to the Looper of the thread that called
	 * addTimeoutListener.
	 */
	private class DecodeTimeoutTransport extends ITimeoutActionListener.Stub
	{

		private final int MSG_BARCODE_TIMEOUT = 1;

		private TimeoutListener mListener;

		private Handler mListenerHandler;

		public DecodeTimeoutTransport(TimeoutListener listener)
		{
			mListener = listener;
			mListenerHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case MSG_BARCODE_TIMEOUT:
							mListener.onScanTimeout();
							break;

						default:
							break;
					}
				}
			};
		}

		public void onTimeoutEventReceived()
		{
			if (DEBUG) Log.i(TAG, "+onTimeoutEventReceived");

			Message msg = Message.obtain();
			msg.what = MSG_BARCODE_TIMEOUT;
			// Coalesces timeout events not yet delivered.
			mListenerHandler.removeMessages(MSG_BARCODE_TIMEOUT);
			mListenerHandler.sendMessage(msg);
		}

	}

	/**
	 * Enables or disables every symbology supported by the scanner.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * @param enabled Boolean value which indicates if the Symbology are enabled
	 *            or disabled.
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_config_error} if fails.
	 */
	public int enableAllSymbologies(boolean enabled)
	{
		// Only symbologies the scanner reports as supported are touched, and unsupported ones are
		// skipped without an error. The loop stops at the first failure, which leaves the
		// symbologies already processed in their new state.
		int errorCode = 0;
		Symbology[] symbologies = Symbology.values();

		for (int i = 0; i < symbologies.length; ++i)
		{
			if (isSymbologySupported(symbologies[i]))
			{
				errorCode = enableSymbology(symbologies[i], enabled);
				// On failure the caller gets back what the error manager returns for a
				// ConfigException naming the symbology.
				if (errorCode != 0) return mEManager
						.throwException(new ConfigException("Cannot enable symbology " + symbologies[i].name()
								+ " on the scanner in " + "enableAllSymbologies", errorCode));
			}
		}

		return errorCode;
	}

	/**
	 * Tells the scanner to enable illumination.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int enableIllumination()
	{
		int errorCode = 0;

		try
		{
			// A non-zero reply from the service is its error code. A RemoteException is reported
			// with -65533 instead, the code every decode method here uses for a failed service
			// call.
			errorCode = mService.enableIllumination();
			if (errorCode != 0) return mEManager
					.throwException(new DecodeException("Cannot start a scanning session in startTorch", errorCode));
		} catch (RemoteException e)
		{
			return mEManager
					.throwException(new DecodeException(e.getMessage() + " in startTorch", -65533));
		}

		return errorCode;
	}

	/**
	 * Sets a parameter that allows to enable or disable the decoder
	 * recognition of a specific barcode format (or symbology).
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * If a {@link com.belnozo.decode.Symbology} is not supported, the
	 * function will return an error.
	 * </p>
	 * 
	 * @param symbology The {@link com.belnozo.decode.Symbology} to be enable.
	 * @param enabled Boolean value which indicates if the Symbology is enabled
	 *            or disabled.
	 * 
	 * @throws DecodeException If the input argument is null or the
	 *             {@link com.belnozo.decode.Symbology} is not supported or
	 *             any unknown error occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_config_error} if fails.
	 */

	public int enableSymbology(Symbology symbology, boolean enabled)
	{
		int errorCode = 0;

		// Null is rejected before toPropertyID is called on it. -65535 is the code these methods
		// use for a null argument.
		if (symbology == null)
		{
			return mEManager.throwException(new DecodeException("Symbology argument is null in " + "enableSymbology",
					-65535));
		}

		int propertyID = symbology.toPropertyID();

		try
		{

			// Verifiy that the scanner support this symbology
			if (isSymbologySupported(symbology))
			{
				// The symbology is switched through its own property ID: 1 enables it, 0 disables
				// it.
				errorCode = mService.setPropertyInt(propertyID, enabled ? 1 : 0);

				if (errorCode != 0) return mEManager
						.throwException(new ConfigException("Cannot enable symbology on the scanner in " + "enableSymbology",
								errorCode));
			} else
			{
				// An unsupported symbology is reported with -65534 and nothing is written.
				return mEManager.throwException(new DecodeException("the scanner does not support " + "passed symbology "
						+ symbology + " in enableSymbology", -65534));
			}

		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in enableSymbology",
					-65533));

		}

		return errorCode;
	}

	/**
	 * Tells the scanner if the wedge is enabled or disabled.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * @param enabled Boolean value which indicates if the Wedge is enabled or
	 *            disabled.
	 */
	public void enableWedge(boolean enabled)
	{
		try
		{
			// Writes property 70000, the same ID that isWedgeEnabled reads as 0x11170.
			int resultErrorCode = mService.setPropertyInt(70000, enabled ? 1 : 0);
			if (resultErrorCode != 0)
			{
				// This method returns nothing, so a failure is visible only through what the error
				// manager does with the exception.
				mEManager.throwException(new ConfigException("While configuring in enableWedge", resultErrorCode));
			}
		} catch (RemoteException e)
		{
			mEManager.throwException(new DecodeException(e.getMessage() + " in enableWedge",
					-65533));
		}
	}

	/**
	 * This functions return through the parameter a boolean array witch
	 * indicate if the property is supported or not by the device in the same
	 * order of the ID array <b> warning : </b> : This function is only a
	 * "services" functions and the isSymbologySupported should be use in order
	 * to check if one symbology is supported or not by the device
	 * 
	 * @param propertyID An array of integer which contains the property to be
	 *            tested
	 * @param areAvailable The array where the function will put the results of
	 *            the tests.
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_config_error} if fails.
	 */
	@Override
	public int getPropertyAvailability(int propertyID[], boolean[] areAvailable)
	{
		int errorCode = 0;

		// Both arrays must be non-null and the same length, because results are written by index:
		// areAvailable[n] answers propertyID[n]. The property methods use -131071 for a null array
		// and -131070 for a length mismatch.
		if (propertyID == null || areAvailable == null)
			return mEManager.throwException(new ConfigException("A buffer argument is null in getPropertiyAvailability",
					-131071));

		if (propertyID.length != areAvailable.length)
			return mEManager.throwException(new ConfigException("Array size mismatch in getPropertiyAvailability",
					-131070));

		try
		{

			// Makes one service call per ID. If a call fails part way, entries before the failing
			// index are already written and the rest keep their old values.
			for (int n = 0; n < propertyID.length; n++)
			{
				areAvailable[n] = mService.isPropertySupported(propertyID[n]);
			}

		} catch (RemoteException e)
		{
			return mEManager.throwException(new ConfigException(e.getMessage() + " in getPropertyInts",
					-131069));
		}

		return errorCode;
	}

	/**
	 * Gets decoding properties which need an integer or boolean value. The
	 * content of the propertiesValues array is not changed if the function
	 * fails.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * Parameters IDs that are passed must be available in this interface with a
	 * complete description in order to know which one of these must be passed
	 * through the array and which return value to expect.
	 * 
	 * @param propertiesID An array of integer which contains the parameter int
	 *            ID needed.
	 * @param propertiesValues The array where the function will put the values
	 *            getting from the Decoder API.
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_config_error} if fails.
	 */
	@Override
	public int getPropertyInts(int[] propertiesID, int[] propertiesValues)
	{
		int errorCode = 0;
		// Only nulls are checked here. Both lengths are passed to the service, and any mismatch is
		// left to it.
		if (propertiesID == null || propertiesValues == null)
			return mEManager.throwException(new ConfigException("A buffer argument is null in getPropertyInts",
					-131071));

		int idSize = propertiesID.length;
		int valuesSize = propertiesValues.length;
		try
		{
			errorCode = mService.getPropertyInts(propertiesID, idSize, propertiesValues, valuesSize);

			if (errorCode != 0) return mEManager
					.throwException(new ConfigException("While retrieving a result in getPropertyInts", errorCode));
		} catch (RemoteException e)
		{
			return mEManager.throwException(new ConfigException(e.getMessage() + " in getPropertyInts",
					-131069));
		}

		return errorCode;
	}

	/**
	 * Gets from the scanner the range of values for the parameter indicated.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * Parameters IDs that are passed must be available in this interface with a
	 * complete description in order to know which one of these can return a
	 * range values. The content of the property_ranges array is not changed if
	 * the function fails.
	 * 
	 * @param propertyIDs An integer array listing the desired range properties.
	 * @param property_ranges An array of two-elements integer arrays.
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_config_error} if fail.
	 */

	@Override
	public int getPropertyRanges(int[] propertyIDs, int[][] property_ranges)
	{
		int errorCode = 0;

		if (propertyIDs == null || property_ranges == null)
			return mEManager.throwException(new ConfigException("A buffer argument is null in getPropertiesRange",
					-131071));
		if (propertyIDs.length != property_ranges.length)
			return mEManager.throwException(new ConfigException("Array size mismatch in getPropertiesRange",
					-131070));

		// Every row is checked before any service call, so a null or wrongly sized row is reported
		// without touching any row. Each row must hold exactly two ints.
		for (int i = 0; i < property_ranges.length; ++i)
		{
			if (property_ranges[i] == null)
				return mEManager.throwException(new ConfigException(
						"A property_ranges argument is null in getPropertiesRange",
						-131071));

			if (property_ranges[i].length != 2)
				return mEManager.throwException(new ConfigException(
						"Array size mismatch for property_ranges in getPropertiesRange",
						-131070));
		}

		try
		{
			// Ranges are fetched one ID at a time, and the first non-zero reply ends the loop.
			for (int n = 0; n < propertyIDs.length; n++)
			{
				errorCode = mService.getPropertyRange(propertyIDs[n], property_ranges[n]);
				if (errorCode != 0) return mEManager
						.throwException(new ConfigException("While retrieving ranges for properties in "
								+ "getPropertiesRange", errorCode));
			}
		} catch (RemoteException e)
		{
			return mEManager.throwException(new ConfigException(e.getMessage() + " in getPropertiesRange",
					-131069));
		}

		return errorCode;

	}

	/**
	 * Gets decoding properties which need a string value. The content of the
	 * propertiesValues array is not changed if the function fails.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * Parameters IDs that are passed must be available in this interface with a
	 * complete description in order to know which one of these must be passed
	 * through the array and which return value to expect.
	 * 
	 * @param propertiesID An array of integer which contains the parameter
	 *            string ID needed.
	 * @param propertiesValues The array where the function will put the values
	 *            getting from the Decoder API.
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_config_error} if fails.
	 */
	@Override
	public int getPropertyStrings(int[] propertiesID, String[] propertiesValues)
	{
		int errorCode = 0;
		if (propertiesID == null || propertiesValues == null)
			return mEManager.throwException(new ConfigException("A buffer argument is null in getPropertyStrings",
					-131071));

		// As in getPropertyInts, both lengths are passed through without comparing them.
		int idSize = propertiesID.length;
		int valuesSize = propertiesValues.length;

		try
		{
			errorCode = mService.getPropertyStrings(propertiesID, idSize, propertiesValues, valuesSize);

			if (errorCode != 0) return mEManager
					.throwException(new ConfigException("While retrieving a result in " + "getPropertyStrings", errorCode));
		} catch (RemoteException e)
		{
			return mEManager.throwException(new ConfigException(e.getMessage()
					+ " in getPropertyStrings", -131069));
		}

		return errorCode;

	}

	/**
	 * Tells if the module was successfully initialized by checking if a
	 * hardware problem prevent the use of the decode API functions.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * @return The function will return true if the module was correctly
	 *         initialized or false if there was a problem.
	 */
	public boolean isInitialized()
	{
		boolean initialized = false;
		try
		{
			// A failed service call counts as not initialized.
			initialized = mService.isInitialized();

		} catch (RemoteException e)
		{
			mEManager.throwException(new DecodeException(e.getMessage() + " in isInitialized",
					-65533));
			return false;
		}

		return initialized;
	}

	/**
	 * Reports whether the Symbology is enabled or disabled on the scanner.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * The function will return false if there was an error querying the scanner
	 * or if the {@link com.belnozo.decode.Symbology} is not supported.
	 * </p>
	 * 
	 * @param symbology The Symbology for which receive information.
	 * 
	 * @throws DecodeException If the input argument is null or any unknown
	 *             error occurs
	 * 
	 * @return True if the Symbology is enabled.
	 */
	public boolean isSymbologyEnabled(Symbology symbology)
	{
		boolean enabled = false;

		if (symbology == null)
		{
			mEManager.throwException(new DecodeException("Symbology argument is null in " + "isSymbologyEnabled",
					-65535));
			return enabled;
		}
		try
		{

			// Verifiy that the scanner support this symbology
			if (isSymbologySupported(symbology))
			{
				// A negative reply is an error code. Otherwise the property is read again, and
				// only the value 1 counts as enabled.
				int errorCode = mService.getPropertyInt(symbology.toPropertyID());
				if (errorCode < 0) mEManager.throwException(new ConfigException("Cannot request symbology status in "
						+ "isSymbologyEnabled", errorCode));
				else
					enabled = mService.getPropertyInt(symbology.toPropertyID()) == 1;

			}

		} catch (RemoteException e)
		{
			mEManager.throwException(new DecodeException(e.getMessage() + " in isSymbologyEnabled",
					-65533));
		}

		return enabled;
	}

	/**
	 * Reports whether the passed Symbology is supported on the current scanner
	 * module.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * The function will return false if there was an error querying the
	 * scanner.
	 * </p>
	 * 
	 * @param symbology The symbology for which retrieve information.
	 * 
	 * @return True if the Symbology is supported.
	 */
	public boolean isSymbologySupported(Symbology symbology)
	{
		boolean supported = false;

		// A null symbology and a failed service call both yield false, so false alone does not
		// tell unsupported apart from error.
		if (symbology == null)
		{
			mEManager.throwException(new DecodeException("Symbology argument is null in " + "isSymbologySupported",
					-65535));
			return supported;
		}
		try
		{
			supported = mService.isPropertySupported(symbology.toPropertyID());
		} catch (RemoteException e)
		{
			mEManager.throwException(new DecodeException(e.getMessage() + " in isSymbologySupported",
					-65533));
		}

		return supported;
	}

	/**
	 * Tells if the wedge is enabled or disabled.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * @return True if the wedge is enabled.
	 */
	public boolean isWedgeEnabled()
	{
		int values[] = new int[1];
		// 0x11170 is 70000, the ID enableWedge writes, so this reads back the value set there.
		int properties[] = { 0x11170 };

		try
		{
			// The service fills values in place. Both lengths are 1 because a single ID is
			// requested.
			int errorCode = mService.getPropertyInts(properties, 1, values, 1);

			if (errorCode != 0)
			{
				mEManager.throwException(new ConfigException("While retrieving a result in  isWedgeEnabled", errorCode));
				return false;
			}
		} catch (RemoteException e)
		{
			mEManager.throwException(new ConfigException(e.getMessage() + " in isWedgeEnabled",
					-131069));
			return false;
		}

		// Only 1 counts as enabled; any other stored value reads as disabled.
		if (values[0] == 1) return true;
		return false;

	}

	/**
	 * Simulates the activation of trigger key by means of a software command
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * A key event equivalent to a keyboard scan shall be propagated, so that
	 * there is no difference in triggering the scanner via hardware or software
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int pressTrigger()
	{
		int errorCode = 0;

		try
		{
			// A non-zero reply is an error code and is returned through the error manager.
			errorCode = mService.pressTrigger();
			if (errorCode != 0) return mEManager
					.throwException(new DecodeException("Cannot send a press trigger event in pressTrigger", errorCode));
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in pressTrigger",
					-65533));
		}

		return errorCode;
	}

	/**
	 * Removes all listeners registered through this object.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fail.
	 */
	public int release()
	{
		// Remove all listeners

		try
		{
			// Each map is copied before iterating, because removeReadListener removes from
			// mReadListeners itself, and iterating the live map would throw
			// ConcurrentModificationException.
			if (mReadListeners.size() != 0)
			{
				Entry<ReadListener, DecodeReadTransport> entry;
				Set<Entry<ReadListener, DecodeReadTransport>> entries = new HashMap<ReadListener, DecodeReadTransport>(
						mReadListeners).entrySet();
				if (entries != null)
				{
					for (Iterator<Entry<ReadListener, DecodeReadTransport>> iterator = entries.iterator(); iterator
							.hasNext();)
					{
						entry = iterator.next();
						ReadListener readListener = entry.getKey();
						if (readListener != null)
						{
							// A failure returns at once, so the rest of this map and every later
							// kind of listener stay registered.
							int resultErrorCode = removeReadListener(readListener);
							if (resultErrorCode != 0)
							{
								return mEManager.throwException(new DecodeException("While removing listener",
										resultErrorCode));
							}
						}
					}
				}

				// Clearing after the loop leaves the map empty, even for entries the loop skipped.
				mReadListeners.clear();
			}

			// Start, stop, timeout, init and deinit listeners follow, in that order, with the same
			// copy-then-remove pattern as read listeners.
			if (mStartListeners.size() != 0)
			{
				Entry<StartListener, DecodeStartTransport> entry;
				Set<Entry<StartListener, DecodeStartTransport>> entries = new HashMap<StartListener, DecodeStartTransport>(
						mStartListeners).entrySet();
				if (entries != null)
				{
					for (Iterator<Entry<StartListener, DecodeStartTransport>> iterator = entries.iterator(); iterator
							.hasNext();)
					{
						entry = iterator.next();
						StartListener startListener = entry.getKey();
						if (startListener != null)
						{
							int resultErrorCode = removeStartListener(startListener);
							if (resultErrorCode != 0)
							{
								return mEManager.throwException(new DecodeException("While removing listener",
										resultErrorCode));
							}
						}
					}
				}
				mStartListeners.clear();
			}

			if (mStopListeners.size() != 0)
			{
				Entry<StopListener, DecodeStopTransport> entry;
				Set<Entry<StopListener, DecodeStopTransport>> entries = new HashMap<StopListener, DecodeStopTransport>(
						mStopListeners).entrySet();
				if (entries != null)
				{
					for (Iterator<Entry<StopListener, DecodeStopTransport>> iterator = entries.iterator(); iterator
							.hasNext();)
					{
						entry = iterator.next();
						StopListener stopListener = entry.getKey();
						if (stopListener != null)
						{
							int resultErrorCode = removeStopListener(stopListener);
							if (resultErrorCode != 0)
							{
								return mEManager.throwException(new DecodeException("While removing listener",
										resultErrorCode));
							}
						}
					}
				}

				mStopListeners.clear();
			}

			if (mTimeoutListeners.size() != 0)
			{
				Entry<TimeoutListener, DecodeTimeoutTransport> entry;
				Set<Entry<TimeoutListener, DecodeTimeoutTransport>> entries = new HashMap<TimeoutListener, DecodeTimeoutTransport>(
						mTimeoutListeners).entrySet();

				if (entries != null)
				{
					for (Iterator<Entry<TimeoutListener, DecodeTimeoutTransport>> iterator = entries.iterator(); iterator
							.hasNext();)
					{
						entry = iterator.next();
						TimeoutListener timeoutListener = entry.getKey();

						if (timeoutListener != null)
						{
							int resultErrorCode = removeTimeoutListener(timeoutListener);
							if (resultErrorCode != 0)
							{
								return mEManager.throwException(new DecodeException("While removing listener",
										resultErrorCode));
							}
						}
					}
				}

				mTimeoutListeners.clear();
			}

			if (mInitListeners.size() != 0)
			{
				Entry<InitListener, DecodeInitTransport> entry;
				Set<Entry<InitListener, DecodeInitTransport>> entries = new HashMap<InitListener, DecodeInitTransport>(
						mInitListeners).entrySet();
				if (entries != null)
				{
					for (Iterator<Entry<InitListener, DecodeInitTransport>> iterator = entries.iterator(); iterator
							.hasNext();)
					{
						entry = iterator.next();
						InitListener initListener = entry.getKey();
						if (initListener != null)
						{
							int resultErrorCode = removeInitListener(initListener);
							if (resultErrorCode != 0)
							{
								return mEManager.throwException(new DecodeException("While removing listener",
										resultErrorCode));
							}
						}
					}
				}
				mInitListeners.clear();
			}

			if (mDeinitListeners.size() != 0)
			{
				Entry<DeinitListener, DecodeDeinitTransport> entry;
				Set<Entry<DeinitListener, DecodeDeinitTransport>> entries = new HashMap<DeinitListener, DecodeDeinitTransport>(
						mDeinitListeners).entrySet();
				if (entries != null)
				{
					for (Iterator<Entry<DeinitListener, DecodeDeinitTransport>> iterator = entries.iterator(); iterator
							.hasNext();)
					{
						entry = iterator.next();
						DeinitListener deinitListener = entry.getKey();
						if (deinitListener != null)
						{
							int resultErrorCode = removeDeinitListener(deinitListener);
							if (resultErrorCode != 0)
							{
								return mEManager.throwException(new DecodeException("While removing listener",
										resultErrorCode));
							}
						}
					}
				}

				mDeinitListeners.clear();
			}

		} catch (DecodeException dE)
		{
			// A DecodeException thrown from a remove call is re-reported with its own error
			// number, with " in release" appended to its message.
			return mEManager.throwException(new DecodeException(dE.getMessage() + " in release", dE.error_number));
		}

		return 0;
	}

	/**
	 * Simulates the release of the trigger key by means of a software command
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * A key event equivalent to a keyboard scan shall be propagated, so that
	 * there is no difference in triggering the scanner via hardware or software
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int releaseTrigger()
	{
		int errorCode = 0;

		try
		{
			// Counterpart to pressTrigger. A non-zero reply is an error code.
			errorCode = mService.releaseTrigger();
			if (errorCode != 0) return mEManager
					.throwException(new DecodeException("Cannot send a release trigger event in "
							+ "releaseTrigger", errorCode));
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in releaseTrigger",
					-65533));
		}

		return errorCode;

	}

	/**
	 * Removes a listener that listens the end of the module deinitialization
	 * process.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.removeDeinitListener(mDeinitListener);
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.DeinitListener} listener that
	 *            at that point the scanner module deinitialization has ended.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int removeDeinitListener(DeinitListener listener)
	{
		int errorCode = 0;

		DecodeDeinitTransport transport = null;

		if (listener == null)
		{
			return mEManager.throwException(new DecodeException("DeinitListener argument is null in "
					+ "removeDeinitListener", -65535));
		}

		try
		{
			// The map entry is removed before the service call. An unknown listener yields null
			// here, and the method returns 0 without calling the service.
			transport = mDeinitListeners.remove(listener);

			if (transport != null)
			{
				errorCode = mService.removeDeinitActionListener(transport);

				if (errorCode != 0) return mEManager
						.throwException(new DecodeException("Cannot remove the Init Listener in "
								+ "removeDeinitListener", errorCode));
			}

		} catch (RemoteException e)
		{

			return mEManager.throwException(new DecodeException(e.getMessage() + " in removeDeinitListener",
					-65533));
		}

		return 0;
	}

	/**
	 * Removes a listener that listens the end of the module startup process.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.removeInitListener(mInitListener);
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.InitListener} listener that
	 *            at that point the scanner module initialization has ended.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int removeInitListener(InitListener listener)
	{
		int errorCode = 0;

		DecodeInitTransport transport = null;

		if (listener == null)
		{
			return mEManager.throwException(new DecodeException("InitListener argument is null in "
					+ "removeInitListener", -65535));
		}

		try
		{
			// An unknown listener returns 0 without a service call, as in removeDeinitListener.
			transport = mInitListeners.remove(listener);

			if (transport != null)
			{
				errorCode = mService.removeInitActionListener(transport);

				if (errorCode != 0) return mEManager.throwException(new DecodeException(
						"Cannot remove the Init Listener in " + "removeInitListener", errorCode));
			}

		} catch (RemoteException e)
		{

			return mEManager.throwException(new DecodeException(e.getMessage() + " in removeInitListener",
					-65533));
		}

		return 0;
	}

	/**
	 * Removes a listener which will be notified after a barcode has been
	 * decoded.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * Removes a listener which will not be notified after a barcode has been
	 * decoded.
	 * </p>
	 * 
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.removeReadListener(mReadListener);
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.ReadListener} listener of
	 *            decoding results.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int removeReadListener(ReadListener listener)
	{
		int errorCode = 0;

		DecodeReadTransport transport = null;

		if (listener == null)
		{
			return mEManager.throwException(new DecodeException("ReadListener argument is null in "
					+ "removeReadListener", -65535));
		}

		try
		{
			// An unknown listener returns 0 without a service call. A known one is unregistered
			// through the same transport that addReadListener registered.
			transport = mReadListeners.remove(listener);

			if (transport != null)
			{
				errorCode = mService.removeReadActionListener(transport);
				if (errorCode != 0) return mEManager.throwException(new DecodeException(
						"Cannot remove the Read Listener in " + "removeReadListener", errorCode));
			}

		} catch (RemoteException e)
		{

			return mEManager.throwException(new DecodeException(e.getMessage() + " in removeReadListener",
					-65533));
		}

		return 0;
	}

	/**
	 * Removes a listener which will be notified when the scanner started its
	 * decoding operations.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * Removes a listener to be notified when the scanner starts its decoding
	 * operation. If no other events occurred, after this event a stop event
	 * should follow.
	 * </p>
	 * 
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.removeStartListener(mStartListener);
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.StartListener} listener which
	 *            will be notified when the scanner started decoding.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int removeStartListener(StartListener listener)
	{
		int errorCode = 0;
		DecodeStartTransport transport = null;

		if (listener == null)
			return mEManager.throwException(new DecodeException("StartListener argument is null in "
					+ "removeStartListener", -65535));

		try
		{
			// An unknown listener returns 0 without a service call.
			transport = mStartListeners.remove(listener);

			if (transport != null)
			{
				errorCode = mService.removeStartActionListener(transport);
				if (errorCode != 0) return mEManager.throwException(new DecodeException(
						"Cannot remove the Start Listener in " + "removeStartListener", errorCode));
			}
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException("Decoder error:" + e.getMessage()
					+ " in removeStartListener", -65533));
		}

		return 0;

	}

	/**
	 * Removes a listener which will be notified when the scanner stopped its
	 * decoding operations.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.removeStopListener(mStopListener);
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.StopListener} listener which
	 *            will be notified when the scanner stopped decoding.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int removeStopListener(StopListener listener)
	{
		int errorCode = 0;
		DecodeStopTransport transport = null;

		if (listener == null) return mEManager.throwException(new DecodeException("StopListener argument is null in "
				+ "removeStopListener", -65535));

		try
		{
			// An unknown listener returns 0 without a service call.
			transport = mStopListeners.remove(listener);

			if (transport != null)
			{
				errorCode = mService.removeStopActionListener(transport);
				if (errorCode != 0) return mEManager.throwException(new DecodeException(
						"Cannot remove the Stop Listener in " + "removeStopListener", errorCode));
			}

		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in removeStopListener",
					-65533));
		}

		return 0;

	}

	/**
	 * Removes a listener which will be notified when a scanner decoding timeout
	 * occurs.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.removeTimeoutListener(mTimeoutListener);
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.TimeoutListener} listener
	 *            which will be notified when the scanner decoding timeout
	 *            occurs.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int removeTimeoutListener(TimeoutListener listener)
	{
		int errorCode = 0;
		DecodeTimeoutTransport transport = null;

		if (listener == null)
			return mEManager.throwException(new DecodeException("TimeoutListener argument is null in "
					+ "removeTimeoutListener", -65535));

		try
		{
			// An unknown listener returns 0 without a service call.
			transport = mTimeoutListeners.remove(listener);

			if (transport != null)
			{
				errorCode = mService.removeTimeoutActionListener(transport);
				if (errorCode != 0) return mEManager.throwException(new DecodeException(
						"Cannot remove the Timeout Listener in " + "removeTimeoutListener", errorCode));
			}

		} catch (RemoteException e)
		{

			return mEManager.throwException(new DecodeException(e.getMessage() + " in removeTimeoutListener",
					-65533));
		}

		return 0;

	}

	/**
	 * Sets all scanner properties to their default value.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int setDefaults()
	{
		int resultErrorCode = 0;
		try
		{
			// A non-zero reply means the service did not apply the defaults, and it is reported as
			// a DecodeException.
			resultErrorCode = mService.setDefaults();

			if (resultErrorCode != 0) return mEManager
					.throwException(new DecodeException("The scanner rejected parameters", resultErrorCode));
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in setDefaults",
					-65533));
		}

		return 0;
	}

	/**
	 * Sends the configuration to the scanner and, in case of success, applies
	 * them to the decode module.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * @throws ConfigException if the scanner rejects the properties or any
	 *             unknown error occurs.
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_config_error} if fail.
	 */
	@Override
	public int commitProperties()
	{
		try
		{
			// A RemoteException is reported with -131069, the code the property methods use for a
			// failed service call.
			int resultErrorCode = mService.commitProperties();

			if (resultErrorCode != 0)
			{
				return mEManager.throwException(new ConfigException("While committing properties in " + "commitProperties",
						resultErrorCode));
			}
		} catch (RemoteException e)
		{
			return mEManager.throwException(new ConfigException(e.getMessage() + " in commitProperties",
					-131069));
		}

		return 0;
	}

	/**
	 * Sets a listener which will be notified after a barcode has been decoded.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * <p>
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.addReadListener(new ReadListener()
	 * {
	 * 	public void onRead(DecodeResult result)
	 * 	{
	 * 		Log.i(TAG, &quot;Barcode Data : &quot; + result.getText());
	 * 	}
	 * });
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.ReadListener} listener of
	 *            decoding results.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int addReadListener(ReadListener listener)
	{
		int errorCode = 0;
		DecodeReadTransport transport = null;

		if (listener == null) return mEManager.throwException(new DecodeException("ReadListener argument is null in "
				+ "addReadListener", -65535));

		try
		{
			// Adding the same listener again reuses its transport, so the service gets the same
			// binder object and the map keeps one entry per listener. The transport and its
			// Handler are created on this thread, so onRead later runs on this thread's Looper.
			synchronized (mReadListeners)
			{
				transport = mReadListeners.get(listener);

				if (transport == null)
				{
					transport = new DecodeReadTransport(listener);
				}
				mReadListeners.put(listener, transport);

				// The service call runs while the map's lock is held.
				errorCode = mService.addReadActionListener(transport);
				if (errorCode != 0) return mEManager.throwException(new DecodeException(
						"Cannot add the Read Listener in " + "addReadListener", errorCode));
			}
		} catch (RemoteException e)
		{

			return mEManager.throwException(new DecodeException(e.getMessage() + " in addReadListener",
					-65533));
		}

		return 0;
	}

	/**
	 * Sets a listener which will be notified when the scanner started its
	 * decoding operations.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * Sets a listener to be notified when the scanner starts its decoding
	 * operation. If no other events occurred, after this event a stop event
	 * should follow.
	 * </p>
	 * 
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.addStartListener(new StartListener()
	 * {
	 * 	public void onScanStarted()
	 * 	{
	 * 		Log.i(TAG, &quot;Scanning started&quot;);
	 * 	}
	 * });
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.StartListener} listener which
	 *            will be notified when the scanner started decoding.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int addStartListener(StartListener listener)
	{
		int errorCode = 0;
		DecodeStartTransport transport = null;

		if (listener == null) return mEManager.throwException(new DecodeException("StartListener argument is null in "
				+ "addStartListener", -65535));

		try
		{
			// Same reuse rule as addReadListener. onScanStarted runs on the Looper of the thread
			// that first added this listener.
			synchronized (mStartListeners)
			{
				transport = mStartListeners.get(listener);

				if (transport == null)
				{
					transport = new DecodeStartTransport(listener);
				}

				mStartListeners.put(listener, transport);
				errorCode = mService.addStartActionListener(transport);
				if (errorCode != 0) return mEManager.throwException(new DecodeException(
						"Cannot add the Start Listener in " + "addStartListener", errorCode));
			}
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException("Decoder error:" + e.getMessage()
					+ " in addStartListener", -65533));
		}

		return 0;
	}

	/**
	 * Sets a listener which will be notified when the scanner stopped its
	 * decoding operations.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.addStopListener(new StopListener()
	 * {
	 * 	public void onScanStopped()
	 * 	{
	 * 		Log.i(TAG, &quot;Scanning stopped&quot;);
	 * 	}
	 * });
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.StopListener} listener which
	 *            will be notified when the scanner stopped decoding.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int addStopListener(StopListener listener)
	{
		int errorCode = 0;
		DecodeStopTransport transport = null;

		if (listener == null) return mEManager.throwException(new DecodeException("StopListener argument is null in "
				+ "addStopListener", -65535));

		try
		{
			// Same reuse rule as addReadListener. onScanStopped runs on the Looper of the thread
			// that first added this listener.
			synchronized (mStopListeners)
			{
				transport = mStopListeners.get(listener);

				if (transport == null)
				{
					transport = new DecodeStopTransport(listener);
				}
				mStopListeners.put(listener, transport);

				errorCode = mService.addStopActionListener(transport);
				if (errorCode != 0) return mEManager.throwException(new DecodeException(
						"Cannot add the Stop Listener in " + "addStopListener", errorCode));
			}
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in addStopListener",
					-65533));
		}

		return 0;
	}

	/**
	 * Sets a listener which will be notified when a scanner decoding timeout
	 * occurs.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.addTimeoutListener(new TimeoutListener()
	 * {
	 * 	public void onScanTimeout()
	 * 	{
	 * 		Log.i(TAG, &quot;Timeout reached&quot;);
	 * 	}
	 * });
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.TimeoutListener} listener
	 *            which will be notified when the scanner decoding timeout
	 *            occurs.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */

	public int addTimeoutListener(TimeoutListener listener)
	{
		int errorCode = 0;
		DecodeTimeoutTransport transport = null;

		if (listener == null) return mEManager.throwException(new DecodeException("TimeoutListener argument is null in "
				+ "addTimeoutListener", -65535));

		try
		{
			// Same reuse rule as addReadListener. onScanTimeout runs on the Looper of the thread
			// that first added this listener.
			synchronized (mTimeoutListeners)
			{
				transport = mTimeoutListeners.get(listener);

				if (transport == null)
				{
					transport = new DecodeTimeoutTransport(listener);
				}

				mTimeoutListeners.put(listener, transport);
				errorCode = mService.addTimeoutActionListener(transport);
				if (errorCode != 0) return mEManager.throwException(new DecodeException(
						"Cannot add the Timeout Listener in " + "addTimeoutListener", errorCode));
			}
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in addTimeoutListener",
					-65533));
		}

		return 0;
	}

	/**
	 * Sets a listener which returns a value when the module initialization has
	 * ended.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.addInitListener(new InitListener()
	 * {
	 * 	public void onScanInit()
	 * 	{
	 * 		Log.i(TAG, &quot;Scanner module startup&quot;);
	 * 	}
	 * });
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.InitListener} listener that
	 *            at that point the scanner module initialization has ended.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int addInitListener(InitListener listener)
	{
		int errorCode = 0;
		DecodeInitTransport transport = null;

		if (listener == null) return mEManager.throwException(new DecodeException("InitListener argument is null in "
				+ "addInitListener", -65535));

		try
		{
			// Same reuse rule as addReadListener. onScanInit runs on the Looper of the thread that
			// first added this listener.
			synchronized (mInitListeners)
			{
				transport = mInitListeners.get(listener);

				if (transport == null)
				{
					transport = new DecodeInitTransport(listener);
				}

				mInitListeners.put(listener, transport);
				errorCode = mService.addInitActionListener(transport);
				if (errorCode != 0) return mEManager.throwException(new DecodeException(
						"Cannot add the Init Listener in " + "addInitListener", errorCode));
			}
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in addInitListener",
					-65533));
		}

		return 0;
	}

	/**
	 * Sets a listener which returns a value when the module deinitialization
	 * has ended.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.addDeinitListener(new DeinitListener()
	 * {
	 * 	public void onScanDeinit()
	 * 	{
	 * 		Log.i(TAG, &quot;Scanner module deinitialized&quot;);
	 * 	}
	 * });
	 * </pre>
	 * 
	 * @param listener {@link com.belnozo.decode.DeinitListener} listener that
	 *            at that point the scanner module deinitialization has ended.
	 * 
	 * @throws DecodeException If the input argument is null or if unknown error
	 *             occurs
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int addDeinitListener(DeinitListener listener)
	{
		int errorCode = 0;
		DecodeDeinitTransport transport = null;

		if (listener == null) return mEManager.throwException(new DecodeException("DeinitListener argument is null in "
				+ "addDeinitListener", -65535));

		try
		{
			// Same reuse rule as addReadListener. onScanDeinit runs on the Looper of the thread
			// that first added this listener.
			synchronized (mDeinitListeners)
			{
				transport = mDeinitListeners.get(listener);

				if (transport == null)
				{
					transport = new DecodeDeinitTransport(listener);
				}

				mDeinitListeners.put(listener, transport);
				errorCode = mService.addDeinitActionListener(transport);
				if (errorCode != 0)
				{
					return mEManager.throwException(new DecodeException(
							"Cannot add the Init Listener in " + "addDeinitListener", errorCode));
				}
			}
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in addDeinitListener",
					-65533));

		}

		return 0;
	}

	/**
	 * Sets decoding properties which need an integer or boolean value. The
	 * content of the propertyIDs array is not changed if the function fails.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * Parameters IDs that are passed must be available in this interface with a
	 * complete description in order to know which one of these must be passed
	 * through the array and which return value to expect. In case that two
	 * different parameters cannot be simultaneously set on the scanner, only
	 * the last one specified will be applied.
	 * </p>
	 * 
	 * @param propertyIDs An array of integer which contains the parameter int
	 *            ID needed.
	 * @param values The array of values that will be sent to the decoder API.
	 *            The i-th value will correspond to the i-th ID array.
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_config_error} if fails.
	 */
	@Override
	public int setPropertyInts(int[] propertyIDs, int[] values)
	{
		int errorCode = 0;
		if (propertyIDs == null || values == null)
			return mEManager.throwException(new ConfigException("A buffer argument is null in setPropertyInts",
					-131071));

		int idSize = propertyIDs.length;
		int valuesSize = values.length;
		try
		{
			// The i-th value goes with the i-th ID. Both lengths are passed to the service without
			// being compared here.
			errorCode = mService.setPropertyInts(propertyIDs, idSize, values, valuesSize);
			if (errorCode != 0) return mEManager.throwException(new ConfigException(
					"While configuring in setPropertyInts", errorCode));
		} catch (RemoteException e)
		{
			return mEManager.throwException(new ConfigException(e.getMessage() + " in setParameterInts",
					-131069));
		}

		return 0;
	}

	/**
	 * Sets decoding properties which need a string value. The content of the
	 * propertyIDs array and the content of the values array are not changed it
	 * the fucntion fails.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * Parameters IDs that are passed must be available in this interface with a
	 * complete description in order to know which one of these must be passed
	 * through the array and which value to expect. In case that two different
	 * parameters cannot be simultaneously set on the scanner, only the last one
	 * specified will be applied.
	 * 
	 * @param propertyIDs An array of integer which contains the parameter
	 *            string ID needed.
	 * @param values The array of values that will be sent to the decoder API.
	 *            The i-th value will correspond to the i-th ID array.
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_config_error} if fails.
	 */
	@Override
	public int setPropertyStrings(int[] propertyIDs, String[] values)
	{
		int errorCode = 0;

		if (propertyIDs == null || values == null)
			return mEManager.throwException(new ConfigException("A buffer argument is null in setPropertyStrings",
					-131071));

		int idSize = propertyIDs.length;
		int valuesSize = values.length;

		try
		{
			// As in setPropertyInts, the i-th value goes with the i-th ID, and the lengths are
			// passed through unchecked.
			errorCode = mService.setPropertyStrings(propertyIDs, idSize, values, valuesSize);

			if (errorCode != 0) return mEManager.throwException(new ConfigException(
					"While configuring in setPropertyStrings", errorCode));

		} catch (RemoteException e)
		{
			return mEManager.throwException(new ConfigException(e.getMessage() + " in setPropertyStrings",
					-131069));
		}
		return 0;

	}

	/**
	 * Starts a new decoding session with the scanner if some other App did not
	 * start a scanning session, and discard any previously decoded barcode. A
	 * started session is stopped automatically as soon as a barcode is decoded.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * <p>
	 * In order to stop a session without a successful decode, call
	 * {@link #stopDecode()} method.
	 * </p>
	 * 
	 * <p>
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.startDecode();
	 * </pre>
	 * 
	 * @throws DecodeException If any unknown problem occurs, such as hardware
	 *             problems preventing reading, or the illegal use of permitting
	 *             system by the application without enable access of the
	 *             decoder.
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int startDecode()
	{
		int errorCode = 0;

		try
		{
			// 0 is passed as the timeout. startDecode(int) also accepts 0, since it rejects only
			// negative values.
			errorCode = mService.startDecode(0);
			if (errorCode != 0) return mEManager.throwException(new DecodeException(
					"Cannot start a scanning session in startDecode", errorCode));
		} catch (RemoteException e)
		{

			return mEManager.throwException(new DecodeException(e.getMessage() + " in startDecode",
					-65533));
		}

		return errorCode;
	}

	/**
	 * Starts a new decoding session with the scanner if some other App did not
	 * start a scanning session, and discard any previously decoded barcode. A
	 * started session is stopped automatically as soon as a barcode is decoded
	 * or the timeout value expires.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * In order to stop a session without a successful decode, call
	 * {@link #stopDecode()} method.
	 * </p>
	 * 
	 * <p>
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.startDecode(5000);
	 * </pre>
	 * 
	 * This example shows the way to start the scanner for 5 seconds.
	 * 
	 * @param timeout The value that indicates the time to let it decode until a
	 *            timeout event is triggered.
	 * 
	 * @throws DecodeException If the passed argument is negative or any
	 *             unknown problem occurs, such as hardware problems preventing
	 *             reading, or the illegal use of permitting system by the
	 *             application without enable access of the decoder.
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int startDecode(int timeout)
	{
		int errorCode = 0;

		// A negative timeout is rejected with -65534 before the service is called.
		if (timeout < 0) return mEManager.throwException(new DecodeException("Timeout argument is negative in "
				+ "startDecode", -65534));

		try
		{
			errorCode = mService.startDecode(timeout);
			if (errorCode != 0) return mEManager.throwException(new DecodeException(
					"Cannot start a scanning session in startDecode", errorCode));
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in startDecode",
					-65533));
		}

		return errorCode;
	}

	/**
	 * Stops the ongoing decoding session, interrupting any decoding activity.
	 * <p>
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * This function should only be used to stop the decoding session if no
	 * barcode was decoded by the scanner, so basically what this function does
	 * is forcing the session to stop.
	 * 
	 * <p>
	 * Example:
	 * 
	 * <pre class="prettyprint">
	 * mDecoder.stopDecode();
	 * </pre>
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int stopDecode()
	{
		int errorCode = 0;

		try
		{
			// A non-zero reply is an error code and is returned through the error manager.
			errorCode = mService.stopDecode();
			if (errorCode != 0) return mEManager.throwException(new DecodeException(
					"Cannot stop a scanning session in " + "stopDecode", errorCode));
		} catch (RemoteException e)
		{
			return mEManager.throwException(new DecodeException(e.getMessage() + " in stopDecode",
					-65533));
		}

		return errorCode;
	}

	/**
	 * Tells the scanner to disable illumination.
	 * <p class="note">
	 * <strong>Note:</strong> Requires
	 * {@link com.belnozo.decode.permissions.DECODE androidDecode.permission.DECODE}
	 * permission.
	 * </p>
	 * 
	 * @return The function will return a value 0, if success or one of the
	 *         error code defined in {@link enum_decode_error} if fails.
	 */
	public int disableIllumination()
	{

		int errorCode = 0;

		try
		{
			// A non-zero reply is an error code. A RemoteException is reported with -65533.
			errorCode = mService.disableIllumination();
			if (errorCode != 0) return mEManager.throwException(new DecodeException(
					"Cannot stop a scanning session in stopTorch", errorCode));
		} catch (RemoteException e)
		{

			return mEManager.throwException(new DecodeException(e.getMessage() + " in stopTorch",
					-65533));
		}

		return errorCode;
	}

}
