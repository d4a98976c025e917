/*
 * Builds a fixed-size login form with server, realm, user-name and password rows and a bottom
 * button strip, and runs it as a modal dialog that returns the typed user name and password. The
 * static showDialog picks the concrete form class by name from PvrApplication string 29, creates
 * it by reflection, calls init with address, realm and user name, then shows it modally. The
 * constructor lays out and adds the controls and sets the tab order and the default and cancel
 * buttons. init then fills the texts, places OK and Cancel by their preferred sizes and may move
 * Username to the end of the tab order. OK closes the dialog with {user name, password}, Cancel
 * closes it with null, and the first paint moves focus to the field still to be filled.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.event.AgiPropertyValidationListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.jform.AgcJLabel;
import com.syrorio.rt.jform.AgcJPasswordField;
import com.syrorio.rt.jform.AgcJTextField;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoValidationException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.StringMisc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AgfLogin extends AgfLoginBase implements AgiPropertyValidationListener, ActionListener
{
	/**
	 * Label2 and Label3 are the Server and Realm captions; Label1 holds the address beside Label2,
	 * and Realm holds the realm beside Label3.
	 */
	public AgcJLabel Label3;
	public AgcJLabel Label2;
	public AgcLabel Label1;
	public AgcJPasswordField Password;
	public AgcJTextField Username;
	public AgcLabel EnterYourPassword;
	public AgcLabel Realm;
	public AgcLabel UserNameLabel;
	public AgcLabel PasswordLabel;
	public AgcButtonImage Cancel;
	public AgcButtonImage OK;
	public AgcRectangle ButtonRect;
    	
	public AgfLogin() 
	{		
		super();
														
		// Any exception while building controls is only printed, and construction then carries on
		// to add controls, bindings and tab order.
		try {
								
			setTransparent( false );
			setBackground( AgoColorManager.getColor( 224, 224, 224 ));
			setBackgroundImageMode( 2 );
			agData.setDataMode( 3 );
			agDataMgr.setAutomaticValidationUI( true );
			setName( "AgfLogin" );
			setBounds( 10, 10, 325, 205 );
			
			Label3 = new AgcJLabel();
			Label3.setName( "Label3" );
			Label3.setBounds( 15, 55, 45, 15 );
			Label3.setText( "Realm" );
			Label3.setOpaque( false );
			Label3.setTextStyle( 0 );
			Label3.setForeground( Color.black );
			Label3.setTextShadowColor( Color.darkGray );
			Label3.setTextHighlightColor( Color.gray );
			Label3.setBackground( Color.lightGray );
			Label3.setHorizontalAlignment( 2 );
			Label3.setVerticalAlignment( 0 );
			Label3.setHorizontalTextPosition( 4 );
			Label3.setVerticalTextPosition( 0 );
			Label3.setWordWrap( false );
			Label3.setFont( new Font( "SansSerif", 0, 11 ));			

			Label2 = new AgcJLabel();
			Label2.setName( "Label2" );
			Label2.setBounds( 15, 35, 45, 15 );
			Label2.setText( "Server" );
			Label2.setOpaque( false );
			Label2.setTextStyle( 0 );
			Label2.setForeground( Color.black );
			Label2.setTextShadowColor( Color.darkGray );
			Label2.setTextHighlightColor( Color.gray );
			Label2.setBackground( Color.lightGray );
			Label2.setHorizontalAlignment( 2 );
			Label2.setVerticalAlignment( 0 );
			Label2.setHorizontalTextPosition( 4 );
			Label2.setVerticalTextPosition( 0 );
			Label2.setWordWrap( false );
			Label2.setFont( new Font( "SansSerif", 0, 11 ));			

			Label1 = new AgcLabel();
			Label1.setName( "Label1" );
			Label1.setBounds( 85, 30, 230, 22 );
			// init replaces this text with addr, or hides the label when addr is null.
			Label1.setText( "BRILLIANT" );
			Label1.setBorderStyle( 5 );
			Label1.setTransparent( true );
			Label1.setTextStyle( 0 );
			Label1.setForeground( Color.black );
			Label1.setTextShadowColor( Color.darkGray );
			Label1.setTextHighlightColor( Color.gray );
			Label1.setBackground( Color.lightGray );
			Label1.setJustification( 0 );
			Label1.setWordWrap( false );
			Label1.setFont( new Font( "Helvetica", 0, 11 ));			

			Password = new AgcJPasswordField();
			Password.setName( "Password" );
			Password.setBounds( 133, 146, 172, 23 );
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
			Username.setBounds( 133, 107, 172, 23 );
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
			EnterYourPassword.setBounds( 15, 10, 250, 21 );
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
			Realm.setBounds( 85, 50, 230, 22 );
			// init replaces this text with the realm argument, or with an empty string when it is
			// null.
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
			UserNameLabel.setBounds( 15, 106, 142, 21 );
			// init overwrites this caption with PvrApplication string 23, so this text is only
			// what the constructor leaves.
			UserNameLabel.setText( "User name foo jdoe:" );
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
			PasswordLabel.setBounds( 15, 145, 147, 21 );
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
			Cancel.setBounds( 250, 185, 70, 21 );
			Cancel.setText( "Cancel" );
			Cancel.setFont( new Font( "SansSerif", 1, 16 ));			
			Cancel.setHoverMode( true );
			Cancel.setBezeled( false );
			Cancel.setTransparent( true );
			

			OK = new AgcButtonImage();
			OK.setName( "OK" );
			OK.setBounds( 200, 185, 50, 21 );
			OK.setText( "OK" );
			OK.setFont( new Font( "SansSerif", 1, 16 ));			
			OK.setHoverMode( true );
			OK.setBezeled( false );
			OK.setTransparent( true );
			
			// The strip spans the full 325 width from y 184 with height 21, so it ends exactly at
			// the form's bottom edge of 205; OK and Cancel sit on it at y 185.
			ButtonRect = new AgcRectangle();
			ButtonRect.setName( "ButtonRect" );
			ButtonRect.setBounds( 0, 184, 325, 21 );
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
		
		// Set the Tab Order for the Form
		Component[] tabOrder = {Username, Password, OK, Cancel};
		// init later rebuilds this array when a user name is supplied, and it relies on Username
		// staying at index 0 here.
		setUserDefinedTabOrder( tabOrder );

		// Calling setDefaultButton.		  
		setDefaultButton ( OK );
		
		
		// Calling setCancelButton.		
		setCancelButton ( Cancel );
	
															     														                             		
		// formLoaded runs last, after ButtonRect, OK and Cancel exist, because it hands those
		// three to agDialog.setDialogSystemColors.
		formLoaded();						
																								
	}
														
	
	/**
	 * Registering this form as action listener of both buttons is how their clicks reach
	 * actionPerformed.
	 */
	protected void addAllFormControls()
	{				
		add( Label3 );
		add( Label2 );
		add( Label1 );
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
	public void actionPerformed( ActionEvent evt )
	{
		Object src = evt.getSource();	

		if ( src == Cancel )
		{
			handle_Cancel_actionPerformed( evt );
		} 
		else if ( src == OK )
		{
			handle_OK_actionPerformed( evt );
		} 
		else super.actionPerformed( evt );																		
	}	
	

	private void handle_OK_actionPerformed(ActionEvent evt) 
	{
		// Both values are read from the fields when OK is clicked, so any edits made after init
		// are what the caller receives.
		String[] returnValue = new String[2];
       							
		returnValue[ 0 ] = Username.getText();
		returnValue[ 1 ] = Password.getText();								
		closeDialog( returnValue );	
	}

	private void handle_Cancel_actionPerformed(ActionEvent evt) 
	{		
		// This null reaches showDialog's caller; since showDialog also returns null when the form
		// class cannot be created, null alone does not prove the user cancelled.
		closeDialog( null );
	}
 
	protected void formLoaded()
	{	
		agDialog.setDialogSystemColors( ButtonRect, OK, Cancel );
	}

/**
 * A factory method which creates the configured login Form and
 * initializes it.
 *
 * @param addr The address where server resides.
 * @param owner The desired frame to own this dialog.
 * @param realm The realm of the server.
 * @param username The username of the current connected user.
 * @return A String array. index[0] = user supplied username, index[1] = user supplied password. 
 */ 

public static String[] showDialog( String addr, Frame owner, String realm, String username )
{
	
	// With popups disabled the call fails with an exception instead of returning null, so callers
	// must handle both outcomes.
	if ( AgaApplication.popupsDisabled() )
	{
		throw new AgoApplicationException( null, PvrApplication.getIC(), 32 );
	}
	
	// The form class is chosen at run time: PvrApplication string 29 is a simple class name
	// resolved inside this package.
	String className = PvrApplication.getString( 29 );			
	
	AgfLoginBase dialog;
	
	try {
	
	    // Class.newInstance needs an accessible no-argument constructor, and the cast requires the
	    // class to extend AgfLoginBase; a missing class, a failing constructor or a wrong type all
	    // end in the catch below.
	    dialog = (AgfLoginBase) Class.forName( "com.syrorio.rt.application." + className ).newInstance();					
	} catch (Throwable e) {
		
		Assert.exception(e, "Could not create AgfLogin dialog." );
		
		return null; 
	} 		
	
	// init is called through AgfLoginBase, so whichever subclass was loaded fills its own controls
	// before the dialog appears.
	dialog.init( addr, realm, username );
	
	// The cast matches the String[] the OK handler hands to closeDialog; Cancel hands null.
	return (String[]) AgaDialog.showFormModally( owner, dialog, PvrApplication.getString( 25 ) );
	
}


/** 
 * Subclasses should implement this abstract method and
 * set the value of their controls approppriately.
 */

public void init( String addr, String realm, String username )
{

	// Half of gap separates Cancel from the strip's right edge and the other half separates OK
	// from Cancel; gap / 2 is the integer 5.
	final int gap = 10;

	// Null arguments become empty strings, so the label and field never receive null and the
	// emptiness test below sees an empty name.
	if ( realm == null ) realm = "";
	if ( username == null ) username = "";
			
	Realm.setText( realm );
	
	// Without an address both the address label and its Server caption are hidden, while the Realm
	// row stays visible.
	if ( addr == null )
	{
		Label1.setVisible( false );
		Label2.setVisible( false );
	}
	else  Label1.setText( addr );
	
	Username.setText( username );
	
	// If they have supplied a username from a previous "attempt", that 
	// most likely means somebody, somewhere guessed that the username might
	// be right. Hence, they probably wish to simply check the password in case
	// they misspelled it (only). Hence, the username is moved to the end of the tab order.

	if ( StringMisc.isEmpty( username ) == false ) 
	{
		Component[] origOrder = getUserDefinedTabOrder();
		int len = origOrder.length;
		
		// The rotation drops whatever is at index 0 and appends Username, so it relies on the
		// constructor's order: {Username, Password, OK, Cancel} becomes {Password, OK, Cancel,
		// Username}.
		Component[] newOrder = new Component[len];
		newOrder[ len - 1 ] = Username;
		System.arraycopy( origOrder, 1, newOrder, 0, len - 1 );
		
		setUserDefinedTabOrder( newOrder );
	}
	
	// The captions set in the constructor are replaced here, so the texts shown come from
	// PvrApplication strings 22 to 24, 26 and 27.
	EnterYourPassword.setText( PvrApplication.getString( 22 ) ); 	
	UserNameLabel.setText( PvrApplication.getString( 23 ) ); 	
	PasswordLabel.setText( PvrApplication.getString( 24 ) ); 		
	Label2.setText( PvrApplication.getString( 26 ) ); 				
	Label3.setText( PvrApplication.getString( 27 ) ); 					
	
	OK.setText( GC.getString( 4 ) );
	Cancel.setText( GC.getString( 5 ) );
	
	// Assumes OK and Cancel buttons already initialized
	
		int width = ButtonRect.getBounds().width;
			
		// The placement below uses the buttons' preferred sizes, so it comes after their captions
		// are set just above.
		Dimension preferredOKSize = OK.getPreferredSize();
		Dimension preferredCancelSize = Cancel.getPreferredSize();

		
		Rectangle OKRectangle = OK.getBounds();
		Rectangle CancelRectangle = Cancel.getBounds();
		
		// Both buttons are right-aligned in the strip and keep their constructor y. Example: strip
		// width 325, Cancel preferred width 60, OK 40 gives Cancel x = 325 - 60 - 5 = 260, ending
		// at 320, and OK x = 325 - 60 - 40 - 10 = 215, ending at 255, 5 pixels left of Cancel.
		Cancel.setBounds( width - preferredCancelSize.width - gap / 2, 
						  CancelRectangle.y,
			 			  preferredCancelSize.width, 
			 			  preferredCancelSize.height );
	 	
	 	OK.setBounds( width - preferredCancelSize.width - preferredOKSize.width - gap, 
	 		          OKRectangle.y,
	 		          preferredOKSize.width, 
	 		          preferredOKSize.height );
	 	
	 	// This focus request is not final: on the first paint formPaint moves focus to Password
	 	// when a user name is present.
	 	Username.grabFocus();
	 	 	
}


// Keyboard focus is grabbed once, on the first paint: the password field
// if a username is already filled in, otherwise the username field.

private boolean hasGrabedFocus = false;


/**
 * super.formPaint runs first, so the form is drawn before the one-time focus change; the flag is
 * set only here.
 */
protected void formPaint( Graphics graphics )
{       	
	super.formPaint( graphics );
	
	if ( hasGrabedFocus == false )
	{
		// Checking for null before calling length keeps a field without text from raising a
		// NullPointerException.
		if ( Username.getText() != null && Username.getText().length() != 0 )
		{
			Password.grabFocus();
		}
		else
			Username.grabFocus();
		
		hasGrabedFocus = true;
	}
}

// AgiPropertyValidationListener is implemented for the automatic
// validation code; the methods do nothing.

public void valueChanged(AgoPropertyChangeEvent pce)
{
}


public void validationFailed(AgoPropertyChangeEvent pce)
  throws AgoValidationException
{
}


public void validationTest(AgoPropertyChangeEvent pce)
  throws AgoValidationException
{
}

	
}
