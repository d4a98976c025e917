package com.syrorio.srv.resources;

import com.syrorio.rt.form.AgfForm;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * The form CJPerson of the client jobs' tests (stored on the test server in cjforms.jar): its
 * agData shows Name and Age of cj_person. Shown in a window, it prints
 * "CJPerson shown WIDTHxHEIGHT first NAME" once the window shows (the standalone client's test
 * reads that line).
 */
public class ClientJobsForm extends AgfForm
{
	public ClientJobsForm()
	{
		setName("CJPerson");
		setSize(400, 300);
		// Columns 0 and 1 are bound to Name and Age.
		agData.setPropertyName(0, "Name");
		agData.setPropertyName(1, "Age");
	}

	public void formLoaded()
	{
		// Polls from a thread of its own until the window shows, at most 300 × 100 ms = 30 s. If
		// it never shows, nothing is printed.
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 300; i++) {
					Window w = SwingUtilities.getWindowAncestor(this);
					if (w != null && w.isShowing()) {
						agData.gotoFirst();
						System.out.println("CJPerson shown " + w.getWidth() + "x" + w.getHeight() + " first "
							+ agData.getProperty("Name"));
						return;
					}
					Thread.sleep(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Daemon, so a window that never shows does not keep the VM alive.
		t.setDaemon(true);
		t.start();
	}

	/** The popup form CJPopup, on cj_person too. */
	public static class Popup extends AgfForm
	{
		public Popup()
		{
			setName("CJPopup");
			agData.setPropertyName(0, "Name");
		}
	}
}
