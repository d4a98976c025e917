/*
 * Builds a wider, single-column login form, with heading, realm, user-name and password rows
 * stacked above a bottom strip holding OK and Cancel, and shows it modally to collect a user name
 * and password. showDialog creates this class directly, calls init with address, realm and user
 * name, and shows the form modally. The constructor lays out and adds the controls and sets the
 * tab order and the default and cancel buttons. When a user name is given, init fills the texts
 * and moves Username last in the tab order. OK closes the dialog with {user name, password};
 * Cancel closes it with null.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.jform.AgcJPasswordField;
import com.syrorio.rt.jform.AgcJTextField;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.StringMisc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AgfLogin_LG extends AgfLoginBase implements ActionListener
{
	/**
	 * There is no address row among these controls, so init has nowhere to show addr and ignores
	 * it.
	 */
	public AgcJPasswordField Password;
	public AgcJTextField Username;
	public AgcLabel EnterYourPassword;
	public AgcLabel Realm;
	public AgcLabel UserNameLabel;
	public AgcLabel PasswordLabel;
	public AgcButtonImage Cancel;
	public AgcButtonImage OK;
	public AgcRectangle ButtonRect;
    	
	public AgfLogin_LG() 
	{		
		super();
														
		// Any exception while building controls is only printed, and construction still goes on to
		// add controls, bindings and tab order.
		try {
								
			setTransparent( false );
			setBackground( AgoColorManager.getColor( 224, 224, 224 ));
			setBackgroundImageMode( 2 );
			agData.setDataMode( 3 );
			agDataMgr.setAutomaticValidationUI( true );
			setName( "AgfLogin_LG" );
			// The form is 385 by 200; ButtonRect below starts at y 179 with height 21, so it fills
			// the bottom edge.
			setBounds( 10, 10, 385, 200 );
			
			Password = new AgcJPasswordField();
			Password.setName( "Password" );
			Password.setBounds( 15, 130, 357, 27 );
			Password.setFont( new Font( "SansSerif", 0, 11 ));			
			Password.setHorizontalAlignment( 2 );
			Password.setMargin( new Insets( 1, 1, 1, 1 ));
			Password.setEditable( true );
			Password.setForeground( Color.black );
			Password.setBackground( Color.white );
			Password.setMaxLength(  Integer.MAX_VALUE );
			Password.setMinLength(  Integer.MAX_VALUE );

			Username = new AgcJTextField();
			Username.setName( "Username" );
			Username.setBounds( 15, 80, 357, 27 );
			Username.setFont( new Font( "SansSerif", 0, 11 ));			
			Username.setHorizontalAlignment( 2 );
			Username.setMargin( new Insets( 1, 1, 1, 1 ));
			Username.setEditable( true );
			Username.setForeground( Color.black );
			Username.setBackground( Color.white );
			Username.setMaxLength(  Integer.MAX_VALUE );
			Username.setMinLength(  Integer.MAX_VALUE );

			EnterYourPassword = new AgcLabel();
			EnterYourPassword.setName( "EnterYourPassword" );
			EnterYourPassword.setBounds( 15, 15, 365, 21 );
			EnterYourPassword.setText( "Enter your password for " );
			EnterYourPassword.setBorderStyle( 5 );
			EnterYourPassword.setTransparent( true );
			EnterYourPassword.setTextStyle( 0 );
			EnterYourPassword.setForeground( Color.black );
			EnterYourPassword.setTextShadowColor( Color.darkGray );
			EnterYourPassword.setTextHighlightColor( Color.gray );
			EnterYourPassword.setBackground( Color.lightGray );
			EnterYourPassword.setJustification( 0 );
			EnterYourPassword.setWordWrap( false );
			EnterYourPassword.setFont( new Font( "Helvetica", 0, 11 ));			

			Realm = new AgcLabel();
			Realm.setName( "Realm" );
			Realm.setBounds( 15, 32, 365, 22 );
			Realm.setText( "BRILLIANT" );
			Realm.setBorderStyle( 5 );
			Realm.setTransparent( true );
			Realm.setTextStyle( 0 );
			Realm.setForeground( Color.black );
			Realm.setTextShadowColor( Color.darkGray );
			Realm.setTextHighlightColor( Color.gray );
			Realm.setBackground( Color.lightGray );
			Realm.setJustification( 0 );
			Realm.setWordWrap( false );
			Realm.setFont( new Font( "Helvetica", 0, 11 ));			

			UserNameLabel = new AgcLabel();
			UserNameLabel.setName( "UserNameLabel" );
			UserNameLabel.setBounds( 15, 60, 355, 21 );
			UserNameLabel.setText( "User name:" );
			UserNameLabel.setBorderStyle( 5 );
			UserNameLabel.setTransparent( true );
			UserNameLabel.setTextStyle( 0 );
			UserNameLabel.setForeground( Color.black );
			UserNameLabel.setTextShadowColor( Color.darkGray );
			UserNameLabel.setTextHighlightColor( Color.gray );
			UserNameLabel.setBackground( Color.lightGray );
			UserNameLabel.setJustification( 0 );
			UserNameLabel.setWordWrap( false );
			UserNameLabel.setFont( new Font( "Helvetica", 0, 11 ));			

			PasswordLabel = new AgcLabel();
			PasswordLabel.setName( "PasswordLabel" );
			PasswordLabel.setBounds( 15, 110, 355, 21 );
			PasswordLabel.setText( "Password:" );
			PasswordLabel.setBorderStyle( 5 );
			PasswordLabel.setTransparent( true );
			PasswordLabel.setTextStyle( 0 );
			PasswordLabel.setForeground( Color.black );
			PasswordLabel.setTextShadowColor( Color.darkGray );
			PasswordLabel.setTextHighlightColor( Color.gray );
			PasswordLabel.setBackground( Color.lightGray );
			PasswordLabel.setJustification( 0 );
			PasswordLabel.setWordWrap( false );
			PasswordLabel.setFont( new Font( "Helvetica", 0, 11 ));			

			Cancel = new AgcButtonImage();
			Cancel.setName( "Cancel" );
			// The buttons keep these fixed bounds, OK from x 165 to 265 and Cancel from 265 to
			// 385, because init here changes only their captions, not their size or place.
			Cancel.setBounds( 265, 180, 120, 21 );
			Cancel.setText( "Cancel " );
			Cancel.setFont( new Font( "SansSerif", 1, 16 ));			
			Cancel.setHoverMode( true );
			Cancel.setBezeled( false );
			Cancel.setTransparent( true );
			

			OK = new AgcButtonImage();
			OK.setName( "OK" );
			OK.setBounds( 165, 180, 100, 21 );
			OK.setText( "OK " );
			OK.setFont( new Font( "SansSerif", 1, 16 ));			
			OK.setHoverMode( true );
			OK.setBezeled( false );
			OK.setTransparent( true );
			
			ButtonRect = new AgcRectangle();
			ButtonRect.setName( "ButtonRect" );
			ButtonRect.setBounds( 0, 179, 385, 21 );
			ButtonRect.setColor( AgoColorManager.getColor( 165, 182, 198 ));
			ButtonRect.setBorderStyle( 0 );
			ButtonRect.setText( "" );
			ButtonRect.setFont( new Font( "Helvetica", 0, 12 ));			
			ButtonRect.setForeground( Color.black );
			ButtonRect.setTransparent( false );					
		} catch( Exception e ) {
			AGC.printStackTrace( e );
		}
		
		addControls(); 								
		addBindings(); 
		
		// init's tab-order rotation relies on Username being at index 0 here.
		Component[] tabOrder = {Username,Password,OK,Cancel};
		setUserDefinedTabOrder( tabOrder );
		  
		setDefaultButton( OK );
		setCancelButton( Cancel );
		// formLoaded runs last because it passes ButtonRect, OK and Cancel, which must already
		// exist, to agDialog.setDialogSystemColors.
		formLoaded();						
																								
	}
														
	
	/**
	 * Registering this form as action listener of both buttons is how their clicks reach
	 * actionPerformed.
	 */
	protected void addAllFormControls()
	{				
		add( Password );
		add( Username );
		add( EnterYourPassword );
		add( Realm );
		add( UserNameLabel );
		add( PasswordLabel );
		
		add( Cancel );
		Cancel.addActionListener( this );
		
		add( OK );
		OK.addActionListener( this );
		add( ButtonRect );						
		
	}		  	  	 	  	
		

	protected void addBindings() 
	{	
		addExpDependencies();
		
	}
	
	
	/**
	 * Dispatches OK and Cancel actions to their handlers;
	 * other actions go to the superclass.
	 */
	public void actionPerformed( ActionEvent evt)
	{
		Object src = evt.getSource();	

		if ( src == Cancel )
		{
			handle_Cancel_actionPerformed(evt);
		}
		else if ( src == OK )
		{
			handle_OK_actionPerformed(evt);
		} 
		else super.actionPerformed( evt );																		
	}	
	

	private void handle_OK_actionPerformed( ActionEvent evt ) 
	{
		// Both values are read from the fields at click time, so edits made after init are what
		// the caller receives.
		String[] returnValue = new String[2];
       							
		returnValue[ 0 ] = Username.getText();
		returnValue[ 1 ] = Password.getText();								
		closeDialog( returnValue );	
	}

	private void handle_Cancel_actionPerformed(ActionEvent evt) 
	{		
		// Null is what showDialog returns for Cancel.
		closeDialog( null );
	}
 		
	protected void formLoaded()
	{	
		agDialog.setDialogSystemColors( ButtonRect, OK, Cancel );
	}

/**
 * A factory method which creates a Form and initializes 
 * it.
 *
 * Input: Server, Realm, Username 
 * Output: {Username, Password}.  
 *
 */ 

public static String[] showDialog( String addr, Frame owner, String realm, String username )
{
	
	// Unlike AgfLogin.showDialog, there is no popup check and no lookup by name: this class is
	// constructed directly, so no creation failure path returns null here.
	AgfLogin_LG loginForm = new AgfLogin_LG();
	loginForm.init( addr, realm, username );
	
	// The cast matches the String[] the OK handler hands to closeDialog; Cancel hands null.
	return (String[]) AgaDialog.showFormModally( owner, loginForm, 
		PvrApplication.getString( 25 ) );
	
}


/** 
 * Subclasses should implement this abstract method and
 * set the value of their controls approppriately.
 */

public void init( String addr, String realm, String username )
{
	
	
	// Null arguments become empty strings, so the label and field never receive null and the
	// emptiness test below sees an empty name.
	if ( realm == null ) realm = "";
	if ( username == null ) username = "";
			
	Realm.setText( realm );
	// Focus is not moved here, and this form has no first-paint focus step.
	Username.setText( username );
	
	// If they have supplied a username from a previous "attempt", that 
	// most likely means somebody, somewhere guessed that the username might
	// be right. Hence, they probably wish to simply check the password in case
	// they misspelled it (only). Hence, the username is moved to the end of the tab order.

	if ( StringMisc.isEmpty( username ) == false ) 
	{
		Component[] origOrder = getUserDefinedTabOrder();
		int len = origOrder.length;
		
		Component[] newOrder = new Component[len];
		// The rotation drops whatever is at index 0 and appends Username: {Username, Password, OK,
		// Cancel} becomes {Password, OK, Cancel, Username}.
		newOrder[ len - 1 ] = Username;
		System.arraycopy( origOrder, 1, newOrder, 0, len - 1 );
		
		setUserDefinedTabOrder( newOrder );
	}
	
	// These replace the constructor's captions, so the texts shown come from PvrApplication
	// strings 22 to 24.
	EnterYourPassword.setText( PvrApplication.getString( 22 ) ); 	
	UserNameLabel.setText( PvrApplication.getString( 23 ) ); 	
	PasswordLabel.setText( PvrApplication.getString( 24 ) ); 		
	
	OK.setText( GC.getString( 4 ) );
	Cancel.setText( GC.getString( 5 ) );
}


/** 
 * Prints a debug message to standard output.
 */
protected void debugPrint( String msg )
{
	System.out.println( msg );	
}
	
}
