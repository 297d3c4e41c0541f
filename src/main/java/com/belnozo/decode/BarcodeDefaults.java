/*
 * Reads default scanner property values from the system "scanner" service through the
 * IScannerService binder interface. The constructor looks up the service and the error-manager
 * singleton; every getter then checks its arrays, calls the service, and turns a non-zero service
 * result or a RemoteException into a ConfigException. That exception goes to ErrorManager's
 * throwException, and its return value is what the getter returns, while 0 means every call
 * succeeded. Local codes are -131071 for a null array, -131070 for a size mismatch and -131069 for
 * a remote failure.
 */
package com.belnozo.decode;

import android.os.RemoteException;
import android.os.ServiceManager;

import com.belnozo.device.ErrorManager;
import com.belnozo.device.configuration.ConfigException;
import com.belnozo.device.configuration.PropertyGetter;
import com.belnozo.interfaces.scanner.sdk.server.IScannerService;

public class BarcodeDefaults implements PropertyGetter 
{
	private IScannerService mService;
	private ErrorManager.EMSingleton mEManager;
	
	/**
	 * Any failure here, including the null-service DecodeException, is caught and rethrown as a
	 * new DecodeException built only from the message text, so the -65535 code is not carried
	 * over.
	 */
	public BarcodeDefaults() 
	{
		try 
		{
			mService = IScannerService.Stub.asInterface(ServiceManager.getService("scanner"));

			if (mService == null) 
			{
				throw new DecodeException("null reference", -65535);
			}
			
			// Reached only when the service was found, so a constructed object always has both
			// fields set.
			mEManager = ErrorManager.EMSingleton.getInstance();
		} 
		catch (Exception e) 
		{
			throw new DecodeException(e.getMessage() + " in BarcodeDefaults constructor");
		}
	}

	@Override
	public int getPropertyAvailability(int[] properties, boolean[] property_supported)
	{
		int lExceptionCode = 0;

		if (properties == null || property_supported == null) 
		{
			return mEManager.throwException(new ConfigException("A buffer argument is null in getPropertiyAvailability", -131071));
		}
		
		// One flag slot is needed per property id.
		if (properties.length != property_supported.length) 
		{
			return mEManager.throwException(new ConfigException("Array size mismatch in getPropertiyAvailability", -131070));
		}

		try 
		{
			for (int i = 0; i < properties.length; i++) 
			{
				// If a remote call fails partway, the flags before the failing index are already
				// written and the rest are untouched.
				property_supported[i] = mService.isPropertySupported(properties[i]);
			}
		} 
		catch (RemoteException e)
		{
			lExceptionCode = mEManager.throwException(new ConfigException(e.getMessage() + " in getPropertyInts", -131069));
		}

		return lExceptionCode;
	}

	@Override
	public int getPropertyInts(int[] properties, int[] values)
	{
		int lExceptionCode = 0;

		if (properties == null || values == null) 
		{
			return mEManager.throwException(new ConfigException("Buffer argument is null in getPropertyInts", -131071));
		}

		// Both lengths are passed so the service knows the buffer sizes; unlike the other getters,
		// equal lengths are not required here.
		int num_properties = properties.length;
		int num_values = values.length;
		
		try 
		{
			int lExResult = mService.getDefaultPropertyInts(properties, num_properties, values, num_values);

			// A non-zero service result becomes the ConfigException's code unchanged.
			if (lExResult != 0) 
			{
				lExceptionCode = mEManager.throwException(new ConfigException("While retrieving a result in getPropertyInts", lExResult));				
			}
		} 
		catch (RemoteException e) 
		{
			lExceptionCode = mEManager.throwException(new ConfigException(e.getMessage() + " in getPropertyInts", -131069));
		}

		return lExceptionCode; 
	}

	@Override
	public int getPropertyRanges(int[] properties, int[][] property_ranges)
	{
		int i;
		int lExceptionCode = 0;

		if (properties == null || property_ranges == null) 
		{
			return mEManager.throwException(new ConfigException("A buffer argument is null in getPropertiesRange", -131071));
		}
		
		if (properties.length != property_ranges.length) 
		{
			return mEManager.throwException(new ConfigException("Array size mismatch in getPropertiesRange", -131070));
		}

		//Check subarrays first
		for (i = 0; i < property_ranges.length; i++)
		{
			// Every subarray is checked before any remote call, so one bad entry at the end means
			// no range is fetched at all.
			if(property_ranges[i] == null)
			{
				return mEManager.throwException(new ConfigException("A property_ranges argument is null in getPropertiesRange", -131071));				
			}
			if(property_ranges[i].length != 2)
			{
				return mEManager.throwException(new ConfigException("Array size mismatch for property_ranges in getPropertiesRange", -131070));				
			}
		}
				
		try 
		{
			for (i = 0; i < properties.length; i++)
			{
				// The service writes into property_ranges[i] directly; each entry holds exactly
				// two ints, as checked above.
				int lExResult = mService.getPropertyRange(properties[i], property_ranges[i]);
				
				if (lExResult != 0)
				{
					lExceptionCode = mEManager.throwException(new ConfigException("While retrieving ranges for properties in getPropertiesRange", lExResult));
					// Stops at the first failing property, so later ranges keep whatever they held
					// before.
					break;
				}
			}
		}
		catch (RemoteException e) 
		{
			lExceptionCode = mEManager.throwException(new ConfigException(e.getMessage() + " in getPropertiesRange", -131069));
		}

		return lExceptionCode;
	}

	@Override
	public int getPropertyStrings(int[] properties, String[] values)
	{
		int lExceptionCode = 0;

		if (properties == null || values == null) 
		{
			return mEManager.throwException(new ConfigException("Buffer argument is null in getPropertyStrings", -131071));
		}

		int num_properties = properties.length;
		int num_values = values.length;		
		
		try 
		{
			// Follows the same contract as getPropertyInts: lengths are passed through, and a
			// non-zero result becomes the exception code.
			int lExResult = mService.getDefaultPropertyStrings(properties, num_properties, values, num_values);

			if (lExResult != 0)
			{
				lExceptionCode = mEManager.throwException(new ConfigException("While retrieving a result in getPropertyStrings", lExResult));				
			}
		}		
		catch (RemoteException e)
		{
			lExceptionCode = mEManager.throwException(new ConfigException(e.getMessage() + " in getPropertyStrings", -131069));
		}

		return lExceptionCode;
	}
}
