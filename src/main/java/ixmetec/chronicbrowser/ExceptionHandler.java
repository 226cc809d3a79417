/*
 * Acts as the uncaught-exception handler for an Activity. It turns the throwable's full stack
 * trace and the device's Build and firmware fields into one text report. It passes that report to
 * ShowGeneralError under the Intent extra "error", then ends the process. Nothing is rethrown or
 * handed to another handler, so the failing thread's exception stops here.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler 
{

    /**
     * Used both as the Intent's context and to start the error activity.
     */
    private final Activity myContext;
    private final String LINE_SEPARATOR = "\n";

    public ExceptionHandler(Activity context) 
    {
        myContext = context;
    }

	public void uncaughtException(Thread thread, Throwable exception) 
	{
        StringWriter stackTrace = new StringWriter();
    	// printStackTrace into a StringWriter keeps the whole trace, including any chained causes,
    	// as one string for the report.
    	exception.printStackTrace(new PrintWriter(stackTrace));
        String brand=android.os.Build.BRAND;
    	String device=android.os.Build.DEVICE;
    	String model=android.os.Build.MODEL;
		String id=android.os.Build.ID;
		String product=android.os.Build.PRODUCT;
		// Build.VERSION.SDK is the API level as a string.
		String sdk=android.os.Build.VERSION.SDK;
		String release=android.os.Build.VERSION.RELEASE;
		String incremental=android.os.Build.VERSION.INCREMENTAL;
		Log.v("DEBUG EXCEPTION", "1");
    	Intent intent = new Intent (myContext,ShowGeneralError.class);
		intent.putExtra("error",
				"************ CAUSE OF ERROR ************\n\n"
				+ stackTrace.toString()
				+ "\n************ DEVICE INFORMATION ***********\n"
				+ "Brand: "
				+ brand
				+ "\n"
				+ "Device: "
				+ device
				+ "\n"
				+ "Model: "
				+ model
				+ "\n"
				+ "Id: "
				+ id
				+ "\n"
				+ "Product: "
				+ product
				+ "\n"
				+ "\n************ FIRMWARE ************\n"
				+ "SDK: "
				+ sdk
				+ "\n"
				+ "Release: "
				+ release
				+ "\n"
				+ "Incremental: "
				+ incremental
				+ "\n");
		// The report travels only in the Intent extra, because this process is killed right after
		// the activity is requested.
		myContext.startActivity(intent);
		Log.v("DEBUG EXCEPTION", "2");
		// killProcess ends the current process; System.exit with status 10 follows in case
		// execution continues past it.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
    
	private void general_error(String sMessage)
	{
        AlertDialog.Builder alertbox = new AlertDialog.Builder(myContext);
		alertbox.setMessage	("Error : "+". Please contact support@helpdesk.example for further help.\r\n"+sMessage);
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface arg0, int arg1) {
				android.os.Process.killProcess(android.os.Process.myPid());
		        System.exit(10);
		        myContext.finish();
		    }
		});
		alertbox.show();
	}

}
