/*
 * Implements the common base for designer-generated forms: a null-layout container that owns
 * helper objects for data, dialogs, browser access and bindings, and routes keyboard, menu, window
 * and private events to overridable hook methods. A form is set up through initAsMainForm,
 * initAsSubform or initAsPopupForm, each of which stores context, applet, parameters and user and
 * then runs init() and start(). The main and popup paths then evaluate binding expressions and
 * fire formLoaded on the form and its nested containers. Scrolling keeps a logical form size and
 * an origin that getScrollableInfo clamps. Data-store children are collected lazily into two
 * lists, and addImpl resets them when a data-store user is added. Closing stops the data helper,
 * can disable close messages on children, and then closes or disposes the top-level window.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.AgiScrollable;
import com.syrorio.rt.atlas.AtDialog;
import com.syrorio.rt.atlas.AtFocusManager;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgiBindingManagerOwner;
import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgiRTEditorEventProducer;
import com.syrorio.rt.event.AgiRTEditorListener;
import com.syrorio.rt.event.AgoBindingManager;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoPrivateSupport;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiCommandFilter;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDisableCloseMessage;
import com.syrorio.rt.util.AgiGetValue;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPUser;
import com.syrorio.rt.util.AgoObjectInputStream;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoValidationException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The form class from which the designer generated Java files derive. The
 * class provides common support for all forms.
 * 表单公共支持
 */
public class AgfForm extends PvBaseContainer implements
	AgiCommandFilter, TableDataStoreUser,
	ActionListener, ItemListener, WindowListener, AgiScrollable, AgiGetValue,
	AgiPrivateListener, AgiBindingManagerOwner, AgiRTEditorListener, AgiDisableCloseMessage
{

	public static final int FIRST_WIZARD_EVENT=10;
	public static final int FIRST_EVENT = 20;

	/**
	 * Values for setBackgroundImageMode; the constructor selects IMAGE_MODE_TILED.
	 */
	public static final int IMAGE_MODE_NORMAL = 0; // 图片模式
	public static final int IMAGE_MODE_CENTERED = 1; // 图片模式居中
	public static final int IMAGE_MODE_TILED = 2; // 图片模式平铺
	public static final int IMAGE_MODE_STRETCH = 3; // 图片模式缩放

	/**
	 * With the null layout, children keep the bounds given to setBounds or setAdjustedBounds. The
	 * helpers are built here with this form as owner, so they exist before any initAs... method
	 * runs init() or start().
	 */
	public AgfForm()
	{
		// 设置布局为空
		this.setLayout(null);
		// 开启鼠标事件和鼠标移动事件
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		// 设置背景为白色
		setBackgroundColor(Color.white);
		// 设置图片模式为平铺
		setBackgroundImageMode(IMAGE_MODE_TILED);
		// 设置不可透明
		setTransparent(false);
		// 数据主管理类（与数据相关事件的综合管理）
		agData=new AgcDataPrimary(this);
		// 对话框管理类
		agDialog = new PvHelperDialog(this);
		// 浏览器管理类
		agBrowser = new PvHelperBrowser(this);
		// 综合管理类
		agGeneral = new PvHelperGeneral(this);
		// 绑定管理类
		agDataMgr = new AgoBindingManager(this);
	}

	//覆写计算表单大小方法（布局模块）
	public Dimension getPreferredSize()
	{
		// 返回滚动框大小
		return getScrollingDimensions();
	}

	//当用户改变容器（表单）的大小时指定其位置调用此方法（布局模块）
	public void reshape(int x,int y,int width,int height)
	{
		// 判断滚动框是否定义完成，若未定义完成则设置滚动框大小 
		if (!m_scrollingDimensionsSet) 
		{
			// 已经设置滚动框
			m_scrollingDimensionsSet = true;
			// 设置长宽高、大小
			setScrollingDimensions(width, height);
		}
		// Only the first reshape records its size as the logical form size. Later resizes leave it
		// alone, so scroll ranges stay measured against that first size: after 400x300 then
		// 200x150, the form is still 400x300 wide and high for scrolling purposes.
		super.reshape(x,y,width,height);
	}

	public void doAtCommand(int id, Object rspObject)
	{
		// When filterAtCommand returns true the command is swallowed. The default implementation
		// returns false, so every command reaches the superclass.
		if(!filterAtCommand(id,rspObject))
			super.doAtCommand(id,rspObject);
	}

	// 跟踪添加的组件：重置表数据存储用户列表并注册监听器
	protected void addImpl(Component c,Object constraints,int index)
	{
		super.addImpl(c,constraints,index);

		if(c instanceof TableDataStoreUser)
		{
			// Nulling the update list makes getTableDataStoreUserLists rebuild both lists on next
			// use. Only this list is tested there, so resetting it is enough.
			m_tdsUpdateUserList = null;
		}

		// Editor producers report button clicks to this form's editor* methods. Nested forms send
		// their private events to privateEvent here. Because of the else-if, a form that is also
		// an editor producer gets only the editor listener.
		if(c instanceof AgiRTEditorEventProducer)
		{
			((AgiRTEditorEventProducer)c).addAgiRTEditorListener(this);
		}
		// 增加comp为表单
		else if(c instanceof AgfForm)
		{
			((AgfForm)c).addAgiPrivateListener(this);
		}
	}

	// 处理KeyEvent事件
	public boolean preprocessKeyEvent(KeyEvent event)
	{
		// Only KEY_PRESSED goes through formKeyFilter. If the filter consumed the event (Enter or
		// Escape mapped to a button), returning true skips the superclass handling.
		if (event.getID() == KeyEvent.KEY_PRESSED)
		{
		        // 表单键筛选
			formKeyFilter(event);
			if (event.isConsumed()) return true;
		}

		return super.preprocessKeyEvent(event);
	}

	//获取所有控件，并以数组形式返回（布局模块）
	protected Component[] getUserDefinedTabOrder()
	{
		// A tab order set through the superclass wins. Without one, the focus manager's list of
		// child components is used.
		Component[] tabOrder = super.getUserDefinedTabOrder();
                
		if (tabOrder == null)
		{
			// No tab order defined: use the order of the child components
			tabOrder = AtFocusManager.getManager().getChildComponents(this);
		}
		return (tabOrder);
	}

	/**
	 * Hook run by fireLoadedEvent after binding expressions are evaluated; nested containers'
	 * forms get it before their parent.
	 */
	protected void formLoaded()
	{
	        // 表单加载
	}

	/**
	 * Hook called from addNotify, so it runs each time the form joins a displayable hierarchy.
	 */
	protected void formActivate()
	{
	        // 表单活动
	}

        /**
         * Load, construct and adjust all UI (page) -related sub-components
         * (controls) of this form.
         */
        //加载用户界面的所有控件（Method内部调用）
	protected void addControls() 
	{
		// Delegates to addAllFormControls, which is an empty hook here.
		addAllFormControls();
	}

	protected void addAllFormControls()
	{
	        // 添加所有表单控件
	}

	protected void formKeyFilter(KeyEvent event)
	{
		// Enter on a showing, enabled default button first runs acceptValues, so whatever it
		// commits is in place when the button's handler runs. Escape clicks the cancel button
		// without that step. Consuming the event makes preprocessKeyEvent return true.
		int code = event.getKeyCode();

		// 按键处理
		if(event.getID()==KeyEvent.KEY_PRESSED)
		{
			// 默认按钮
			if(code==KeyEvent.VK_ENTER && m_defaultButton!=null && m_defaultButton.isShowing() && m_defaultButton.isEnabled())
			{
				acceptValues();
				event.consume();
				doClick(m_defaultButton);
				return;
			}

			if(code==KeyEvent.VK_ESCAPE && m_cancelButton!=null && m_cancelButton.isShowing() && m_cancelButton.isEnabled())
			{
				event.consume();
				doClick(m_cancelButton);
				return;
			}
		}
	}

	private static void doClick(Component btn)
	{
		// Swing buttons use doClick. Any other component is cast to AgiButton, which matches the
		// types setDefaultButton and setCancelButton accept.
		if(btn instanceof AbstractButton)
			((AbstractButton)btn).doClick();
		else
			((AgiButton)btn).simulateClick();
	}

	// 菜单项选中
	protected void menuItemSelected(MenuItem item, ActionEvent e)
	{
	}

	// 菜单项状态改变
	protected void menuItemStateChanged(MenuItem item, ItemEvent e)
	{
	}

	// 其他私有事件处理
	protected boolean otherPrivateEvents(Object source, int type, Object data)
	{
		// Return true to have privateEvent consume the event.
		return false;
	}

	/**
	 * Called by clientPaint after the superclass paint and before the grid, so the grid is drawn
	 * over anything painted here.
	 */
	protected void formPaint(Graphics e)
	{
		// 表单绘制钩子
	}

	protected void queryClose()
	{
		//关闭提示信息
	}

	protected void formCustomEvent(Object tag,Object data)
	{
		//自定义事件
	}

	//表单滚动维数
	protected boolean formScrollDimensions(Dimension dim)
	{
		// Returning false (the default) makes getScrollableInfo adopt the viewport size as the
		// form size and report no scroll bars.
		return false;
	}

	// 表单窗口关闭
	public void windowClosing(WindowEvent e)
	{
		// Reached through the listener added in setTopLevelWindow. Since a JFrame is set to
		// DO_NOTHING_ON_CLOSE, closing the window always goes through closeDialog with a null
		// result.
		closeDialog(null);
	}

	// 表单活动事件
	public void actionPerformed(ActionEvent event)
	{
		// Items from addMenuItem carry this form as listener. Action events from any other source
		// are ignored.
		Object o = event.getSource();
		// 表单活动
		if(o instanceof MenuItem)
			menuItemSelected((MenuItem) o, event);
	}

	// 表单项状态改变
	public void itemStateChanged(ItemEvent event)
	{
		Object o = event.getSource();
		if (o instanceof MenuItem)
			menuItemStateChanged((MenuItem) o, event);
	}

	// 创建添加菜单项条目
	public MenuItem addMenuItem(Menu target,String caption,MenuShortcut shortcut)
	{
		// A null caption becomes "-", which AWT displays as a separator line.
		if(caption==null) caption="-";
		MenuItem item=new MenuItem(caption,shortcut);
		target.add(item);
		item.addActionListener(this);
		item.setFont(PvIC.MENU_ITEM_FONT);
		return item;
	}

	// 添加一个复选框菜单项到当前菜单 
	public CheckboxMenuItem addCheckboxMenuItem(Menu target,String caption)
	{
		// Checkbox items report through itemStateChanged to menuItemStateChanged rather than
		// through actionPerformed.
		CheckboxMenuItem item=new CheckboxMenuItem(caption);
		target.add(item);
		item.addItemListener(this);
		item.setFont(PvIC.MENU_ITEM_FONT);
		return item;
	}

	public void doLayout()
	{
		super.doLayout();
	}

   	public void setShowGrid(boolean val)
	{
		m_showGrid = val;
	}

   	public int getGridSpacing()
	{
		return m_gridSpacing;
	}

	public void setGridSpacing(int val)
	{
		m_gridSpacing = val;
	}

	public void setAlignGridToParentsGrid(boolean val)
	{
		m_alignGridToParentsGrid = val;
	}

 	public void clientPaint(Graphics g, Rectangle r)
	{
		super.clientPaint(g, r);

		// The grid is drawn last, only while m_showGrid is set.
		formPaint(g);

		if (m_showGrid)
		{
			drawGrid(g);
		}
	}

	private void drawGrid(Graphics g) 
	{
		g.setColor(Color.black);

		Rectangle b = getBounds();

		// offset grid points to line up with the parent's grid
		int xOffset = 0, yOffset = 0;
		if (m_alignGridToParentsGrid)
		{
			// Aligning subtracts the form's offset within its parent. With spacing 10 and b.x 23,
			// xOffset is 3, so points start at -3 and fall at 7, 17…, which is 30, 40… in the
			// parent.
			xOffset = b.x % m_gridSpacing;
			yOffset = b.y % m_gridSpacing;
		}

		for (int x = -xOffset; x < b.width; x += m_gridSpacing) 
		{
			for (int y = -yOffset; y < b.height; y += m_gridSpacing) 
			{
				// A line whose two ends are the same point paints one pixel.
				g.drawLine(x, y, x, y);
			}
		}
	}

	public void setScrollers(Adjustable v, Adjustable h)
	{
		// Both scrollbars range from 0 to the logical form size, and the visible amount is the
		// current size minus the origin. For example, a height of 300, an origin of 50 and a form
		// height of 600 give visible 250 and a range of 0..600, stepped by 16 pixels.
		int min=0;
		int vmax=m_formheight;
		int hmax=m_formwidth;

		m_vscroll=v;
		Dimension dim=size();
		dim.width-=m_xorigin;
		dim.height-=m_yorigin;

		if(null!=m_vscroll)
		{
			m_vscroll.setVisibleAmount(dim.height);
			m_vscroll.setMinimum(min);
			m_vscroll.setMaximum(vmax);
			m_vscroll.setUnitIncrement(16);
		}

		m_hscroll=h;
		if(null!=m_hscroll)
		{
			m_hscroll.setVisibleAmount(dim.width);
			m_hscroll.setMinimum(min);
			m_hscroll.setMaximum(hmax);
			m_hscroll.setUnitIncrement(16);
		}
	}

	public void scrollXTo(int pos, int val)
	{
		// Only val is used as the new origin. The parent is invalidated and validated so it lays
		// out again, which requires a non-null parent.
		m_xorigin=val;
		getParent().invalidate();
		getParent().validate();
	}

	public void scrollYTo(int pos, int val)
	{
		m_yorigin=val;
		getParent().invalidate();
		getParent().validate();
	}

	private int limit(int toLimit, int min, int max)
	{
		// Clamps into [min, max]. limit(350,0,200) gives 200. If max is below min, the result is
		// min: limit(5,0,-100) gives 0.
		return Math.max(min, Math.min(max, toLimit));
	}

	/**
	 * Returns a bit mask: 1 for vertical scrolling, 2 for horizontal. Each needed axis clamps its
	 * origin and writes it into scroll_offset. With a form height of 600, a viewport of 400 and an
	 * origin of 350, the result has bit 1 set and y becomes 200. An axis that fits leaves its
	 * origin and offset untouched.
	 */
	public int getScrollableInfo(Dimension size, Point scroll_offset)
	{
	        // 得到滚动信息
		if(!formScrollDimensions(size))
		{
			// 设置滚动框长宽
			setScrollingDimensions(size.width, size.height);
			return 0;
		}
		int flags=0;

		if(size.height<m_formheight)
		{
			// 需要垂直滚动
			flags|=1;
			scroll_offset.y=m_yorigin=limit(m_yorigin,0,m_formheight-size.height);
		}
		if(size.width<m_formwidth)
		{
			// 需要水平滚动
			flags|=2;
			scroll_offset.x=m_xorigin=limit(m_xorigin,0,m_formwidth-size.width);
		}
		return flags;
	}

	/**
	 * Shared by reshape, setLayoutSize and getScrollableInfo as the one place the logical size is
	 * written.
	 */
	void setScrollingDimensions(int width, int height)
	{
		m_formwidth=width;
		m_formheight=height;
	}

	Dimension getScrollingDimensions() {
		// A fresh Dimension each call, so callers may change it without affecting the form.
		return new Dimension(m_formwidth, m_formheight);
	} 

        /**
         * Empty hook run by internalInit before start().
         */
        public void init() throws Exception
	{
	}

        /**
         * Initialize this form as an independent window ("main") form of this applet.
         * @param ic The context of this form
         * @param applet The applet, if this form is used as part of an applet
         * @param parms Any applet parameters that were specified
         * @param dbname The context name
         * @exception Exception Any exception thrown by the user's init() code.
         */
        public void initAsMainForm(PvIC ic,Applet applet,Hashtable parms,String dbname) throws Exception
	{
		// The order matters. init() and start() run first with context and user set, then the
		// data-store hierarchy is built, then expressions are evaluated against it, and finally
		// formLoaded hooks fire.
		internalInit(ic,applet,parms,new AgoHTTPUser(dbname));
		TableDataStore.initHierarchy(this,dbname);
		agDataMgr.evaluateAllExpressions();
		fireLoadedEvent(this);
	}

        public void initAsSubform(AgfForm parentForm,String name) throws Exception
	{
		// Set before anything else so closeDialog and disableCloseMessageOnChildren treat this
		// form as a subform. parentForm must be non-null, since its fields are read directly. The
		// subform reuses the parent's parameter table and user object. Unlike the other init
		// paths, it neither evaluates expressions nor fires formLoaded.
		m_isSubform = true;
		PvIC ic=initFromParent(parentForm,name);
		internalInit(ic,parentForm.agBrowser.getApplet(),parentForm.m_parameters,parentForm.m_user);
	}

        public void initAsPopupForm(AgfForm caller,AgfForm parentForm,String subformURL, Hashtable parms,String relKeyTable,String relKeyToParent) throws Exception
	{
		// With a null parentForm the context, applet and user all stay null. A null parms keeps
		// the existing parameter table.
		PvIC ic=initFromParent(parentForm,subformURL);
		Applet applet=null;
		AgiUser user=null;
		if (parentForm != null)
		{
			applet=parentForm.agBrowser.getApplet();
			user=parentForm.m_user;
		}
		internalInit(ic,applet,parms,user);
					
		// Only with a caller is this form's data store linked as a child through the given key
		// table and column.
		if (caller != null)
		{
			TableDataStore.initChildHierarchy(caller,this,relKeyTable,relKeyToParent);
		}
		// 评估所有的数据表达式
		agDataMgr.evaluateAllExpressions();
		fireLoadedEvent(this);
	}

	private PvIC initFromParent(AgfForm parentForm,String name) throws Exception
	{
		// The parent is recorded even when null, so getParentForm and getProxyParent reflect it.
		m_parentForm=parentForm;

		if (parentForm == null) return null;

		PvIC ic=parentForm.getIC();

		// branch popups off of the parent if a name was specified
		if (name != null)
		{
			try
			{
				// The leading slash resolves the name from the root of the base's host, replacing
				// the base path. If creation fails, ic keeps the parent's context unless
				// Assert.exception itself throws.
				ic = new PvIC(new URL(ic.getContextBase(),"/" + name + "/"));
			}
			catch (Exception e)
			{
				Assert.exception(e,"Couldn't create subform context.");
			}
		}
		return ic;
	}

	private void internalInit(PvIC ic,Applet applet,Hashtable parms,AgiUser user) throws Exception
	{
		m_IC = ic;
		m_applet = applet;
		// Null parameters keep the current table: empty by default, or whatever setParameter
		// already added.
		if (parms != null)
		{
			m_parameters = parms;
		}
		m_user = user;
		init(); // give user-defined Java code a chance to run
		start();
	}

	// 得到序列化Bean
	protected Object[] getSerializedBeans(String classPath, int minorFormatExpected) throws Exception
	{
		// Loads the resource at classPath through this class's loader, skips four header lines,
		// then reads exactly minorFormatExpected objects. Returns null when the resource is
		// absent.
		Object bean = null;
		ObjectInputStream ois = null;
		InputStream in = null;
		PvFormAppletStub stub = null;
		ClassLoader loader = getClass().getClassLoader();
		Vector vec;

		try
		{
			try
			{
				in = loader.getResourceAsStream(classPath);

				if (in == null) return null;
			}
			catch (SecurityException e)
			{
				System.out.println("Trying workaround for Netscape Applet Security Bug.");

				URL base = m_IC.getContextBase();
				String[] s = AgoURLHelper.splitWebbaseURL(base);
				// Fallback path when the loader is refused. The URL is built from the context
				// base's second split segment, the class path from AGC, and the resource path.
				URL codebase = new URL(base,"/" + s[1] + "/" + AGC.getClassPath() + "/" + classPath);
				in = AgoURLHelper.openStream(codebase);
			}

			ois = new AgoObjectInputStream(in, loader);

			// 跳过文件头的四行
			ois.readLine();
			ois.readLine();
			ois.readLine();
			ois.readLine();

			vec = new Vector();

			for (int i = 0;i < minorFormatExpected;i++)
			{
				// Deserialize the beans that follow
				bean = ois.readObject();
				vec.addElement(bean);
						
				// Deserialized applets share one stub wrapping this form's applet and are
				// initialized right away, before the next object is read.
				if (bean instanceof Applet)
				{
					Applet app = (Applet)bean;

					if (stub == null)
					{
						stub = new PvFormAppletStub(m_applet);
					}

					app.setStub(stub);
					app.init();
				}
			}
		}
		finally
		{
			// The streams are closed in the finally block, so they are released even when reading
			// throws.
			if (ois != null) ois.close();
			if (in != null) in.close();
		}
		
		if (vec == null) return null;				  

		Object[] beans=new Object[vec.size()];
		vec.copyInto(beans);
		return beans;
	}

	public void setAutomaticQuery(boolean val)
	{
		agData.setAutomaticQuery(val);
	}

	// 是否使用表数据存储
	public boolean usingTableDataStore()
	{
		// Returns true, so a containing form's list scan registers this form as one of its
		// data-store children.
		return true;
	}

	// 初始化表数据存储
	public void initTableDataStore(TableDataStoreUser parent,AgiDataSource dbhelper,String relKeyName) throws AgoException
	{
	        // 初始化表数据
		agData.initTableDataStore(parent,dbhelper,relKeyName);
	}

	private void getTableDataStoreUserLists()
	{
		// The lists are built lazily and together. Both stay cached until addImpl resets the
		// update list.
		if (m_tdsUpdateUserList == null)
		{
			m_tdsUpdateUserList = new Vector();
			m_tdsRefreshUserList = new Vector();
			getTableDataStoreUserLists(this);
		}
	}

   	private void getTableDataStoreUserLists(Container cont)
	{
		int len = cont.getComponentCount();

		for (int i = 0;i < len;i++)
		{
			Component ci = cont.getComponent(i);

			// Every active data-store user goes into the update list. The refresh list leaves out
			// AgiControls that the binding manager reports as link-bound. Other containers are
			// searched recursively, but nested forms and data-store users are not descended into.
			if ((ci instanceof TableDataStoreUser) && ((TableDataStoreUser)ci).usingTableDataStore())
			{
				m_tdsUpdateUserList.addElement(ci);

				if (!(ci instanceof AgiControl) || !agDataMgr.isLinkBound((AgiControl)ci))
				{
					m_tdsRefreshUserList.addElement(ci);
				}
			}
			else if ((ci instanceof Container) && !(ci instanceof AgfForm))
			{
				getTableDataStoreUserLists((Container)ci);
			}
		}
	}

 	/**
 	 * Post-order walk: descendants' formLoaded runs before their ancestor's, and the form passed
 	 * in gets it last.
 	 */
 	private void fireLoadedEvent(Container cont)
	{
		int len = cont.getComponentCount();

		for (int i = 0;i < len;i++)
		{
			Component ci = cont.getComponent(i);
			if (ci instanceof Container) fireLoadedEvent((Container)ci);
		}

		if (cont instanceof AgfForm)
		{
			((AgfForm)cont).formLoaded();
		}
	}

	public void tableDataStoreQuery(String qtype,String sql) throws AgoSecurityException,AgoTransientSystemException,AgoUnrecoverableSystemException
	{
	        // 查询
		agData.tableDataStoreQuery(qtype,sql);
	}

	public TableDataStore getTableDataStore()
	{
		return agData.getTableDataStore();
	}

	public String getTableDataStoreName()
	{
		// The component name serves as the data-store name.
		return getName();
	}

	public String getTableDataStoreDatabase()
	{
		// Uses element 1 of the split context base as the database name.
		return AgoURLHelper.splitWebbaseURL(getIC().getContextBase())[1];
	}

	// 获取表数据子存储
	public Vector getTableDataStoreChildren()
	{
		getTableDataStoreUserLists();

		Vector list;

		// While m_inRefresh is set, the refresh list (without link-bound controls) is returned;
		// otherwise the update list. An empty list is returned as null.
		if (m_inRefresh)
		{
			list = m_tdsRefreshUserList;
		}
		else
		{
			list = m_tdsUpdateUserList;
		}

		if (list.size() == 0) return null;
		return list;
	}


	public void fixupTableDataStoreException(Exception e)
	{
		agData.fixupTableDataStoreException(e);
	}

	public void clearRows() throws AgoSecurityException,AgoTransientSystemException,AgoUnrecoverableSystemException
	{
		agData.clearRows();
	}

	public AgfForm getParentForm()
	{
		return m_parentForm;
	}

	//设置布局大小
	public void setLayoutSize(int width,int height)
	{
		setScrollingDimensions(width,height);
	}

	//获取布局大小
	public Dimension getLayoutSize()
	{
		return getScrollingDimensions();
	}

	public boolean getEventTransparent()
	{
		return m_eventtransparent;
	}

	public void setEventTransparent(boolean val)
	{
		m_eventtransparent=val;
	}

	protected void setDefaultButton(Component comp)
	{
		// The field is set before type checking. A JButton is registered with the root pane if one
		// exists now, and addNotify repeats this later. An AgiButton instead gets Enter and
		// Ctrl+Enter keyboard actions. Passing null only clears the field that formKeyFilter
		// checks.
		m_defaultButton=comp;

		if(comp instanceof JButton)
		{
			// 获取根面板
			JRootPane rp=SwingUtilities.getRootPane(this);
			// 设置为默认按钮
			if(rp!=null) rp.setDefaultButton((JButton) m_defaultButton);
		}
		else if(comp instanceof AgiButton)
		{
			// 回车键绑定按钮
			bindKeyStrokeToButton(KeyEvent.VK_ENTER,0,comp);
			// Ctrl+回车键绑定按钮
			bindKeyStrokeToButton(KeyEvent.VK_ENTER,KeyEvent.CTRL_MASK,comp);
		}
		else if(comp!=null)
		{
			throw new AgoApplicationException(FormRsrc.getString(29));
		}
	}

	protected void setCancelButton(Component comp)
	{
		// Type is checked before assignment. Unlike the default button, both JButton and AgiButton
		// receive an Escape keystroke binding.
		if(comp!=null && !(comp instanceof AgiButton) && !(comp instanceof JButton))
			throw new AgoApplicationException(FormRsrc.getString(30));

		m_cancelButton=comp;
		if(comp!=null) bindKeyStrokeToButton(KeyEvent.VK_ESCAPE,0,comp);
	}

	/**
	 * Fires on key press, and WHEN_IN_FOCUSED_WINDOW makes it apply whenever the form's window is
	 * focused, not only this component.
	 */
	protected void bindKeyStrokeToButton(int key,int modifier,Component button)
	{
		// 设置键盘按钮
		registerKeyboardAction(new AgDefaultAction(button),KeyStroke.getKeyStroke(key,modifier,false),JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	// 表单键盘动作
	static class AgDefaultAction extends AbstractAction
	{
		private Component m_button;

		// 输入按钮
		AgDefaultAction(Component btn)
		{
			m_button=btn;
		}

		// 执行表单动作
		public void actionPerformed(ActionEvent ev)
		{
			doClick(m_button);
		}
		// 表单动作按钮
		public boolean isEnabled()
		{
			// Swing checks an action's isEnabled before running it, so the keystroke does nothing
			// while the button is disabled.
			return m_button.isEnabled();
		}
	}

	/**
	 * Private events carry this form as source. Containing forms subscribe through addImpl.
	 */
	private AgoPrivateSupport m_privatesupport = new AgoPrivateSupport(this);

	// 添加AgibPrivate监听器
	public void addAgiPrivateListener(AgiPrivateListener listener)
	{
		m_privatesupport.addPrivateListener(listener);
	}

	// 移除AgibPrivate监听器
	public void removeAgiPrivateListener(AgiPrivateListener listener)
	{
		m_privatesupport.removePrivateListener(listener);
	}

	// 表单私有事件
	public boolean firePrivateEvent(int type,Object data)
	{
		return m_privatesupport.firePrivateEvent(type,data);
	}

	public void privateEvent(AgoEvent ev)
	{
		// Unpacks source, id and argument for the otherPrivateEvents hook; a true result consumes
		// the event.
		if(otherPrivateEvents(ev.getSource(),ev.getID(),ev.getArgument()))
		{
			ev.consume();
		}
	}

        /**
         * Hook for validating the form as a whole. Throw an
         * AgoValidationException if the form is not valid.
         */
	public void globalValidationTest() throws AgoValidationException
	{
	}

        /**
         * Hook called when the global validation of the form failed.
         */
	public void globalValidationFailed(AgoPropertyChangeEvent e) throws AgoValidationException
	{
	}

	// 获取AgoBingding管理器
	public AgoBindingManager getAgoBindingManager()
	{
		return agDataMgr;
	}

	// 获取绑定管理器代理父节点
	public AgiBindingManagerOwner getProxyParent()
	{
		// Binding managers chain to the parent form's; this is null for a main form or a
		// parentless popup.
		return getParentForm();
	}

	// 判断是否执行验证失败UI
	public void doValidationFailedUI(String msg)
	{
		// An empty message is replaced by resource string 16 before the alert is shown on the
		// form's frame.
		if (Misc.emptyString(msg))
			msg = FormRsrc.getString(16);
		AgfAlert.showAlert(getFrame(), msg);
	}

	// 获取区域设置
	public java.util.Locale getLocale()
	{
		// Always the JVM default locale, whatever locale was set on the component.
		return Locale.getDefault();
	}

	// 获取时区ID
	public String getTimeZoneID()
	{
		return null;
	}

	// 选中Html锚点
	public void htmlAnchorSelected(AgoEvent ev)
	{
		agBrowser.showPage((String)ev.getArgument());
		ev.consume();
	}

	// 检测到Html
	public void htmlAnchorDetected(AgoEvent ev)
	{
		agBrowser.showStatus((String)ev.getArgument());
		ev.consume();
	}

	public void editorImageButtonClicked(AgoEvent ev)
	{
		processEditorButton(ev);
	}

	public void editorObjectButtonClicked(AgoEvent ev)
	{
		processEditorButton(ev);
	}

	public void editorLinkButtonClicked(AgoEvent ev)
	{
		processEditorButton(ev);
	}

	// 处理编辑器按钮
	private void processEditorButton(AgoEvent ev)
	{
		int id=ev.getID();
		Object info=ev.getArgument();

		// The producer maps the event id to a dialog name. With no name, the method returns
		// without consuming the event.
		String dialog_name=((AgiRTEditorEventProducer)ev.getSource()).getDialogName(id);

		if (Misc.emptyString(dialog_name))
			return;

		AgoObjectPickerInfo popupInfo=(AgoObjectPickerInfo)info;
		// The result is cleared first, so a dialog that returns null or fails leaves null.
		// Otherwise it holds the returned object's toString.
		popupInfo.setResult(null);

		try
		{
			Object o=agDialog.showFormDialog("",dialog_name);

			if (o != null)
				popupInfo.setResult(o.toString());
		}
		catch (Exception e)
		{
			agDialog.displayError(e);
		}

		ev.consume();
	}

	// 表单开启
	public void start()
	{
		// The data helper starts before the superclass; stop also handles data first.
		agData.start();super.start();
	}

	// 表单停止
	public void stop()
	{
		agData.stop();super.stop();
	}

	// 避免自动添加关闭消息显示的警报对话框
	public void disableCloseMessage()
	{
		agData.disableCloseMessage();
	}

	// 表单关闭
	public void close()
	{
		stop();
		// Any value of this system property, even an empty one, turns on disabling close messages
		// for children before the superclass closes. The data helper is closed last.
		if(System.getProperty("minimize-close-messages")!=null)
			disableCloseMessageOnChildren(this);
		super.close();
		agData.close();
	}

   	private static void disableCloseMessageOnChildren(Container cont)
	{
		int len = cont.getComponentCount();
		for (int i = 0;i < len;i++)
		{
			Component ci = cont.getComponent(i);

			// Independent nested forms are skipped together with their children; subforms are
			// disabled and descended into.
			if ((ci instanceof AgfForm) && !((AgfForm)ci).m_isSubform) continue;

			if (ci instanceof AgiDisableCloseMessage)
			{
				((AgiDisableCloseMessage)ci).disableCloseMessage();
			}

			if (ci instanceof Container) disableCloseMessageOnChildren((Container)ci);
		}
	}

	// 设置顺序
	protected void setTabOrder(Vector controls)
	{
		Component[] c;
		int len;

		// A null or empty vector becomes a null array for the array overload.
		if (null == controls || 0 == (len = controls.size()))
		{
			c = null;
		}
		else
		{
			c = new Component[len];
			controls.copyInto(c);
		}
		
		setTabOrder(c);
	}

	//设置入口参数
	public void setParameter(String name,Object value)
	{
		if (name == null) return;
		// Hashtable rejects null values, so null is stored as NULL_HASH_VALUE, which getParameter
		// turns back into null by identity comparison. A null name is ignored.
		if (value == null) value = NULL_HASH_VALUE;
		m_parameters.put(name,value);
	}

	// 设置整型参数
	public void setParameter(String name,int value)
	{
		if (name == null) return;
		m_parameters.put(name,Misc.getInteger(value));
	}

	// 获取参数
	public Object getParameter(String name)
	{
		if (name == null) return null;
		Object o = m_parameters.get(name);
		if (o == NULL_HASH_VALUE) o = null;
		return o;
	}

	//获取字串参数
	public String getStringParameter(String name)
	{
		return (AgConvert.toString(getParameter(name)));
	}

	//获取整型参数
	public int getIntParameter(String name)
	{
		return (AgConvert.toPrimitiveInteger(getParameter(name)));
	}

	//获取参数
	public Hashtable getParameters()
	{
		// Returns the live table, shared with any subforms. Entries set to null appear here as the
		// marker string.
		return m_parameters;
	}

	// 产生事件触发
	public void fireEvent(int event,Object parm)
	{
		firePrivateEvent(event,parm);
	}

	// 自定义事件
	public void fireCustomEvent(AgfForm form,Object tag,Object info)
	{
		// Calls the hook on the given form, not necessarily this one.
		form.formCustomEvent(tag,info);
	}


	// 获取窗口
	public Frame getFrame()
	{
		return AtHelper.getFrame(getComponent());
	}

        /**
         * 关闭对话框.
         */
	//关闭对话框
	public void closeDialog(Object retObj)
	{
		// A subform passes the request up the chain to the first non-subform. That form closes
		// itself, hands the result to an AtDialog or disposes any other window, then detaches.
		// Without a top-level window nothing happens.
		if(m_isSubform)
			m_parentForm.closeDialog(retObj);
		else if(null!=m_toplevelwindow)
		{
			close();
			if(m_toplevelwindow instanceof AtDialog)
				((AtDialog) m_toplevelwindow).closeDialog(retObj);
			else
				m_toplevelwindow.dispose();
			setTopLevelWindow(null);
		}
	}

	public Image getImage(String imgpath)
	{
		return (getIC().getImage(imgpath));
	}

	protected void debugPrint(String message)
	{
	}

        /**
         * Sets the bounds of the child, scaled by the given factor.
         */
	public static void setAdjustedBounds(Component child,double convert,
			int x,int y,int w,int h)
	{
		// Scaling rounds by adding 0.5 and truncating. With convert 1.25, x=10 gives 13 and w=7
		// gives 9. A factor of exactly 1.0 passes the values through unchanged.
		if (convert == 1.0)
		{
			child.setBounds(x,y,w,h);
			return;
		}
		x = (int)(x * convert + 0.5);
		y = (int)(y * convert + 0.5);
		w = (int)(w * convert + 0.5);
		h = (int)(h * convert + 0.5);
		child.setBounds(x,y,w,h);
	}

        /**
         * Adjust the control coordinates and dimensions to compensate
         * for the desktop scaling factor (if any).
         */
	protected boolean adjustControlSizes()
	{
		return (false);
	}

        /**
         * Command filter hook; the default handles no command.
         */
	public boolean filterAtCommand(int command,Object ev)
	{
		return false;
	}

	protected void addExpDependencies()
	{
	}

	// 获取用户数据
	public String getUser()
	{
		return (m_user.getName());
	}

	// 设置密码
	public void setPassword(String value) throws AgoException, IOException
	{
		URL base=getIC().getContextBase();
		AgoURLHelper.splitWebbaseURL(base);
		// Opens the login location named in the ini settings and checks the reply for a server
		// error before sending anything.
		URL url=new URL(base,"/"+AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Login"));
		URLConnection conn=url.openConnection();
		conn.connect();
		AgoURLHelper.checkForServerError(url,conn,null,null,26);
	
		AgMetaData md=new AgMetaData();
		// The new value is sent as a metadata record to a fixed user-modify path on the same host.
		md.setValue("Password",value);
		MetaDataStreamer.toURL(md,new URL(base,"/SilverStream/Security/SilverSecurity/SilverUsers?action=modify"),null,0,null,true);
	}

	// 判断用户组
	public boolean userInGroup(String value)
	{
		// Matching ignores case, and a null enumeration counts as no groups.
		Enumeration groups=m_user.enumerateGroups();

		while(groups!=null && groups.hasMoreElements())
		{
			String group=(String) groups.nextElement();
			if(group.equalsIgnoreCase(value))
				return true;
		}

		return false;
	}

	// 获取用户组
	public Hashtable getGroups()
	{
		Hashtable ht=new Hashtable();
		Enumeration groups=m_user.enumerateGroups();

		while(groups!=null && groups.hasMoreElements())
		{
			String group=(String) groups.nextElement();
			// Keys are lower-cased names. Groups differing only in case keep the last one
			// enumerated.
			ht.put(group.toLowerCase(),group);
		}

		return ht;
	}

	// 设置命名子值
	public void setNamedSubvalues(String[] urls)
	{
	}

	// 支持AgiGetValue实现的方法
	public Object ag_getValue(DataCursor cursor,int column,Object rowKey,Object tag)
	{
		return null;
	}
	// 判断AgiSetValue值
	public boolean ag_setValue(DataCursor cursor,int column,Object rowKey,Object tag,Object value)
	{
		return false;
	}

	// 获取表单IC地址
	public PvIC getIC()
	{
		return m_IC;
	}

	// 获取顶级窗口
	public Window getTopLevelWindow()
	{
		return m_toplevelwindow;
	}

	// 设置顶级窗口
	public void setTopLevelWindow(Window window)
	{
		// The listener moves from the old window to the new one, so only the current window drives
		// windowClosing. A JFrame's own close action is disabled so closing goes through
		// closeDialog.
		if(null!=m_toplevelwindow)
			m_toplevelwindow.removeWindowListener(this);
		m_toplevelwindow=window;
		if(null!=m_toplevelwindow)
		{
			m_toplevelwindow.addWindowListener(this);
			if(m_toplevelwindow instanceof JFrame)
				((JFrame) m_toplevelwindow).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		}
	}

        /**
         * Sets the default button in the root pane and activates the form.
         */
	public void addNotify()
	{
		super.addNotify();

		// Repeats the root-pane registration for a default button set before the form had a root
		// pane.
		if(m_defaultButton instanceof JButton)
		{
			JRootPane rp=SwingUtilities.getRootPane(this);
			if(rp!=null) rp.setDefaultButton((JButton) m_defaultButton);
		}

		formActivate();
	}

        /**
         * WindowListener methods.
         */
	public void windowOpened(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	private Hashtable m_parameters = new Hashtable(); // 参数
	private AgfForm m_parentForm; // 父表单
	private boolean m_isSubform; // 是否子表单
	private Component m_defaultButton; // 默认按钮
	private Component m_cancelButton; // 取消按钮
	private Window m_toplevelwindow; // 顶级窗口
	/**
	 * Context set by internalInit; null for a popup created without a parent form.
	 */
	private PvIC m_IC;
	private Applet m_applet;
	private AgiUser m_user; // 用户数据
	public PvHelperDialog agDialog; // 对话框管理类
	public PvHelperBrowser agBrowser; // 浏览其管理类
	public PvHelperGeneral agGeneral; // 综合管理类
	public AgcDataPrimary agData; // 数据主管理类
	public AgoBindingManager agDataMgr; // 绑定管理类

	private boolean m_eventtransparent; // 事件透明
	/**
	 * Scroll origin, clamped by getScrollableInfo and set by scrollXTo and scrollYTo.
	 */
	private int m_xorigin;
	private int m_yorigin;
	/**
	 * Logical form size used for scroll ranges, written only through setScrollingDimensions.
	 */
	private int m_formwidth;
	private int m_formheight;
	private Adjustable m_hscroll;
	private Adjustable m_vscroll;

	private boolean m_scrollingDimensionsSet; // 是否设置滚动框大小

	private final static int DEFAULT_GRID_SPACING = 10;
	protected boolean  m_showGrid;
	protected boolean  m_alignGridToParentsGrid;
	protected int      m_gridSpacing = DEFAULT_GRID_SPACING;

	private Vector m_beanList;

	private Vector m_tdsUpdateUserList;
	private Vector m_tdsRefreshUserList;
	/**
	 * Package-level flag choosing which list getTableDataStoreChildren returns.
	 */
	boolean m_inRefresh;
	
	
	/** 表示null参数值的占位符 */
	private static final String NULL_HASH_VALUE = "__Ag__null__";

}
