/*
 * Sends requests to one server host as serialized Java objects, using separate ports for different
 * kinds of request. Most methods open a fresh socket, write one request object, read one reply
 * through BeanObjectInputStream, and close everything in a finally block. The login and connect
 * methods keep their socket open and hand it to a background thread (CarWasherConServerThread or
 * BridgeMsgThread), which is registered in a static cache keyed by user name. Login stores the
 * sender id and name under UserControl keys "6" and "7", and the reconnect methods later read them
 * back, so a successful login must come before any reconnect.
 */
package com.vallelor.carwasher.bridge.model;

import android.content.Context;
import android.util.Log;

import com.vallelor.carwasher.bean.ConnectBean;
import com.vallelor.carwasher.bridge.bean.CompanyBean;
import com.vallelor.carwasher.bridge.bean.IntegralBean;
import com.vallelor.carwasher.bridge.bean.YQMessage;
import com.vallelor.carwasher.bridge.utils.Constants;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.common.CarWashException;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.model.BeanObjectInputStream;
import com.vallelor.carwasher.model.CarWasherConServerThread;
import com.vallelor.carwasher.model.ManageCarWasherConServer;
import com.vallelor.carwasher.utils.UserControl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.ClientLeaseBean;
import org.valleLor.server.common.ComplaintsBean;
import org.valleLor.server.common.DriverBean;
import org.valleLor.server.common.OrderBean;
import org.valleLor.server.common.User;

public class BridgeClient {
	   /**
	    * Set only by the one-argument constructor; the no-argument constructor leaves it null.
	    */
	   private Context context;
	/**
	 * Shared socket field that every short request method reassigns at the start of its call, so
	 * it only ever refers to the socket of the latest call; reConnect and searchDriverAround
	 * declare a local socket of the same name and leave this field untouched.
	 */
	public Socket s ;
	public Socket sConnect;
	/**
	 * Milliseconds passed to Socket.connect; if the server does not accept within this time,
	 * connect throws SocketTimeoutException.
	 */
	public static final int CONNECT_TIMEOUT = 10000; // 10 seconds
	/**
	 * Applied through setSoTimeout only in the one-shot request methods; the long-lived sockets in
	 * the login, connect and reconnect methods get no read timeout, so their background threads
	 * can wait for data indefinitely.
	 */
	public static final int READ_TIMEOUT = 10000; 
	public BridgeClient(){}
	/**
	 * Resolved once when the class loads, from the system property with a fixed fallback, so
	 * setting the property later has no effect on this class.
	 */
	private static final String IP=System.getProperty("carwasher.server.ip", "203.0.113.10");
	/**
	 * 带参数的构造函数
	 * @param context
	 */
	public  BridgeClient(Context context){
		this.context = context;
	}
	// 保持长连接，login登陆用户名和密码,type由app固定传入type值
  public YQMessage sendLoginInfo(Object userObj)
			throws BridgeException {
		try {
		    s = new Socket();
            try {
                // A connect timeout is rethrown here as BridgeException; any other connect failure
                // is an IOException and reaches the outer catch, which also wraps it, so callers
                // only ever see BridgeException for network errors.
                s.connect(new InetSocketAddress(IP,7101),CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
			// The output stream is built before the input stream because the ObjectInputStream
			// constructor blocks until it has read the server's stream header.
			ObjectOutputStream oos = new ObjectOutputStream(
					s.getOutputStream());
			oos.writeObject(userObj);
			ObjectInputStream ois = new BeanObjectInputStream(s.getInputStream());
			// A reply of any other class throws ClassCastException, which none of the catch blocks
			// handle, so it reaches the caller unwrapped.
			YQMessage ms = (YQMessage) ois.readObject();
 		 if(ms!=null){
				if(ms.getType().equals(Constants.SUCCESS)){
					// 如果以其他身份再次登录，移除原有的身份信息
					ManageCarWasherConServer.removeCache(UserControl.getUser("7"));
					ManageCarWasherConServer.removeAllCache();
					// 将获取到的服务端返回时登录的用户放入map
					UserControl.addUser("6", ms.getSenderId());
					UserControl.addUser("7", ms.getSender());
					// Static fields on MenuActivity are filled from the login reply; "2" is stored
					// as given.
					MenuActivity.qrcodecard_url=ms.getCustomerQrcodeImage();
					MenuActivity.myInfoType="2";
					// The thread is started before it is put in the cache, so for a short time it
					// runs without being registered.
					CarWasherConServerThread ccst = new CarWasherConServerThread(s);
				    ccst.start();
					// 将获取到的服务端返回的连接放入map保存
					ManageCarWasherConServer.addCarWasherConServerThread(ms.getSender(), ccst);				
				}
 			}
 		 // The reply is returned whatever its type, so callers must check getType themselves to
 		 // tell success from failure.
 		 return ms;
 		 
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		}
	}

    /** 用户注册
	 * 返回：YQMessage对象
	 * **/
	public  YQMessage sendRegisterInfo(Object obj) throws BridgeException{
    	ObjectOutputStream oos =null;
    	ObjectInputStream ois =null;
    	YQMessage ms = null;
    	try {
    		s=new Socket();
    		try {
                // Setting the timeout before connecting makes it apply to the later readObject; a
                // reply slower than READ_TIMEOUT raises SocketTimeoutException, which the outer
                // catch wraps as BridgeException.
                s.setSoTimeout(READ_TIMEOUT);
    		    s.connect(new InetSocketAddress(IP,7101), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
    		oos =new ObjectOutputStream(s.getOutputStream());
    		oos.writeObject(obj);
    		ois=new BeanObjectInputStream(s.getInputStream());
    		ms=(YQMessage)ois.readObject();  
    		
    	} catch (IOException e) {
    		throw new BridgeException(e.getMessage());
    	} catch (ClassNotFoundException e) {
    		throw new BridgeException(e.getMessage());
    	}finally{
    		try {
    			if(oos!=null){
        			oos.close();
	       		}
	       		if(ois!=null){
	       			ois.close();
	       		}
	       		if(s!=null){
	       			s.close();
	       		}
    		} catch (IOException e) {
    			e.printStackTrace();
                throw new BridgeException(e.getMessage());
    		}
    	}
    	return ms;
    }
	
	/*
	 * 查询所有公司名字接口
	 * 输入：CompanyBean对象
	 * 返回：CompanyBean列表
	 */
	public List<CompanyBean> queryAllCompany(CompanyBean obj) throws BridgeException{
		ObjectOutputStream oos=null;
		ObjectInputStream ois=null;
		List<CompanyBean> companyList;
		try {
			s=new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
	       oos=new ObjectOutputStream(s.getOutputStream());
	       
	       ois=new BeanObjectInputStream(s.getInputStream());
	       oos.writeObject(obj);
	       // The raw List cast is not checked for element type, so a wrong element class only
	       // fails when the caller reads an element.
	       companyList=(List)ois.readObject();		
		} catch (IOException e) {
			e.printStackTrace();
            throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
            throw new BridgeException(e.getMessage());
		}finally{
			try {
				if(ois!=null){
					ois.close();
				}
				if(oos!=null){
					oos.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
	            throw new BridgeException(e.getMessage());
			}
		}
		// Every catch path throws, so companyList is always assigned when execution reaches this
		// point.
		return companyList;
	}
	
	/**
	 * 校验积分查询
	 * @param obj
	 * @return
	 * @throws CarWashException
	 */
	public IntegralBean checkIntegralQuery(IntegralBean obj) throws CarWashException{
		ObjectOutputStream oos=null;
		ObjectInputStream ois=null;
		IntegralBean integral=null;
		try {
			s =new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new CarWashException(e.getMessage());
            }
		    oos=new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(obj);
			ois=new BeanObjectInputStream(s.getInputStream());
			integral=(IntegralBean)ois.readObject();
		} catch (IOException e) {
            throw new CarWashException(e.getMessage());
		} catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
		}finally{
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
                throw new CarWashException(e.getMessage());
			}
		}
		return integral;
	}
	

	/**
	 * 长连接断开后重新连接
	 * @return
	 */
	public Socket reConnect(){
		ConnectBean connect = new ConnectBean();
		connect.setOpreate_type(Constants.reconnect);
		connect.setUtype(Constants.utype_cus);
		// This call runs outside the try block, so if key "6" is missing or not numeric, the
		// NumberFormatException from parseInt propagates to the caller instead of producing a null
		// return.
		connect.setUid(Integer.parseInt(UserControl.getUser("6")));
		connect.setUname(UserControl.getUser("7"));
		// This local variable shadows the field s, so a reconnect never disturbs the socket used
		// by the request methods.
		Socket s = new Socket();
		try {
		    s.connect(new InetSocketAddress(IP,7101),CONNECT_TIMEOUT);
			ObjectOutputStream out = new ObjectOutputStream( s.getOutputStream() );
			out.writeObject(connect);
			CarWasherConServerThread ccst = new CarWasherConServerThread(s);
			ccst.start();
			ManageCarWasherConServer.addCarWasherConServerThread(UserControl.getUser("7"), ccst);
			Log.i("data", "reconnect");
			return s;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null is the only failure signal; every exception is printed and swallowed.
		return null;
	}
	
	// 租赁部分
	public ClientLeaseBean publishLease(ClientLeaseBean obj) throws BridgeException{
       ObjectOutputStream oos=null;
       ObjectInputStream ois=null;
       ClientLeaseBean publishLeaseBean =null;
       try {
		s=new Socket();
        try {
            s.setSoTimeout(READ_TIMEOUT);
            s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new BridgeException(e.getMessage());
        }
		oos=new ObjectOutputStream(s.getOutputStream());
		oos.writeObject(obj);
		ois=new BeanObjectInputStream(s.getInputStream());
		publishLeaseBean =(ClientLeaseBean) ois.readObject();
       } catch (IOException e) {
           throw new BridgeException(e.getMessage());
	} catch (ClassNotFoundException e) {
       throw new BridgeException(e.getMessage());
	}finally{
		try {
			if(oos!=null){
				oos.close();
			}
			if(ois!=null){
				ois.close();
			}
			if(s!=null){
				s.close();
			}
		} catch (IOException e) {
            throw new BridgeException(e.getMessage());
		}
	}
       return publishLeaseBean;
	}
	
	/**
	 * 查询相应用户的租赁信息
	 * @param customer_id
	 * @return
	 */
	public List<ClientLeaseBean> queryLeaseList(long customer_id) throws BridgeException{
		ObjectOutputStream oos=null;
		ObjectInputStream ois=null;
		List<ClientLeaseBean> leaseList=null;
		ClientLeaseBean clientLeaseBean  = new ClientLeaseBean();
		clientLeaseBean.setType(Constants.client_query_lease_list);
		clientLeaseBean.setCustomer_id(customer_id);
		try {
			s =new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(clientLeaseBean);
			ois=new BeanObjectInputStream(s.getInputStream());
			leaseList=(List)ois.readObject(); 
			
		} catch (IOException e) {
            throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
            throw new BridgeException(e.getMessage());
		}finally{
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
                throw new BridgeException(e.getMessage());
			}
		}
		return leaseList;
	}
	
	/**
	 * 删除租赁信息
	 * @param clientLeaseBean
	 * @return
	 * @throws BridgeException 
	 */
	public boolean deleteALease(ClientLeaseBean clientLeaseBean) throws BridgeException{
		ObjectInputStream ois=null;
		ObjectOutputStream oos=null;
		boolean flag=false;
		try {
			s =new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(clientLeaseBean);
			ois=new BeanObjectInputStream(s.getInputStream());
			// Casting to boolean unboxes a Boolean; a null reply throws NullPointerException, and
			// a non-Boolean reply throws ClassCastException, and neither is caught.
			flag =(boolean)ois.readObject();
			
		} catch (IOException e) {
            throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
            throw new BridgeException(e.getMessage());
		}finally{
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
                throw new BridgeException(e.getMessage());
			}
		}
		return flag;
	}
	
	/**
	 * 添加预约信息
	 * @param bespeakBeanObj
	 * @return
	 */
	public boolean addbespeakInfo(BespeakBean bespeakBeanObj) throws BridgeException{
		ObjectOutputStream oos =null;
		ObjectInputStream ois=null;
		boolean flag=false;
		try {
			s=new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
			oos=new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(bespeakBeanObj);
			ois= new BeanObjectInputStream(s.getInputStream());
			flag= (boolean)ois.readObject();
			
		} catch (IOException e) {
            throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
            throw new BridgeException(e.getMessage());
		}finally{
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
                throw new BridgeException(e.getMessage());
			}
		}
		return flag;
	}
	/**
	 * 取消申请
	 * @param bespeakBeanObj
	 * @return
	 */
	public boolean rejectbespeakInfo(BespeakBean bespeakBeanObj) throws BridgeException{
		ObjectInputStream ois=null;
		ObjectOutputStream oos=null;
		boolean flag=false;
		try {
			s=new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
			oos=new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(bespeakBeanObj);
			ois = new BeanObjectInputStream(s.getInputStream());
			flag=(boolean)ois.readObject();
			
		} catch (IOException e) {
            throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
            throw new BridgeException(e.getMessage());
		}finally{
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
                e.printStackTrace();
                return false;
			}
		}
		return flag;
	}
	
	
	
	/**
	 * 根据相应的条件查询预约列表信息
	 * @param bespeakBeanObj
	 * @return
	 * @throws BridgeException 
	 */
	public List<BespeakBean> queryBespeakList(Object bespeakBeanObj) throws BridgeException{
		ObjectOutputStream oos=null;
		ObjectInputStream ois=null;
		List<BespeakBean> bespeakList=null;
		try {
			s = new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
			oos=new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(bespeakBeanObj);
			ois=new BeanObjectInputStream(s.getInputStream());
			bespeakList=(List<BespeakBean>)ois.readObject();
			
		} catch (IOException e) {
            throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
            throw new BridgeException(e.getMessage());
		}finally{
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
                throw new BridgeException(e.getMessage());
			}
		}
		return bespeakList;
	}
	
	
	/**
	 * 根据相应条件查询订单列表
	 * @param orderBeanObj
	 * @return
	 * @throws BridgeException 
	 */
	public List<OrderBean> getOrderList(OrderBean orderBeanObj) throws BridgeException{
		ObjectInputStream ois=null;
		ObjectOutputStream oos =null;
		List<OrderBean> orderBeanList=null;
		try {
			s=new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(orderBeanObj);
			ois=new BeanObjectInputStream(s.getInputStream());
			orderBeanList=(List<OrderBean>)ois.readObject();
			
		} catch (IOException e) {
            throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
            throw new BridgeException(e.getMessage());
		}finally{
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
                e.printStackTrace();
                return null;
			}
		}
		return orderBeanList;
	}
	
	/**
	 * 删除相应ID的订单信息
	 * @param orderBean
	 * @return
	 * @throws BridgeException 
	 */
	public boolean deleteOrderinfo(OrderBean orderBean) throws BridgeException{
		ObjectInputStream ois=null;
		ObjectOutputStream oos=null;
		boolean flag=false;
		try {
			s=new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(orderBean);
			ois=new BeanObjectInputStream(s.getInputStream());
			flag =(boolean)ois.readObject();
			
		} catch (IOException e) {
            throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
            throw new BridgeException(e.getMessage());
		}finally{
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
                e.printStackTrace();
                return false;
			}
		}
		return flag;
	}
	
	/**
	 * 用户发表司机点评
	 * @param customer_id
	 * @param driver_id
	 * @param order_id
	 * @param content
	 * @param satisfaction "1" 满意, "2" 一般, "3" 较差
	 * @return
	 * @throws BridgeException 
	 */
	  public boolean addComments(String customer_id,String driver_id,String order_id,String content,String satisfaction) throws BridgeException{
		  ObjectOutputStream oos=null;
		  ObjectInputStream ois=null;
		  boolean flag=false;
		  try {
			s = new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,5471), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
			oos=new ObjectOutputStream(s.getOutputStream());
			List<DriverBean> commentList = new ArrayList<DriverBean>();
			DriverBean driverBean = new DriverBean();
			driverBean.setContent(content);
			driverBean.setSatisfaction(satisfaction);
			driverBean.setCustomerId(customer_id);
			driverBean.setOrderId(order_id);
			driverBean.setUid(driver_id);
			driverBean.setType("addComment");
			commentList.add(driverBean);
			oos.writeObject(commentList);
			ois=new BeanObjectInputStream(s.getInputStream());
			flag = (boolean)ois.readObject();
			
		} catch (IOException e) {
            throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
            throw new BridgeException(e.getMessage());
		}finally{
			// The socket is not closed directly here; closing a stream obtained from a Socket
			// closes the socket as well, so closing oos ends the connection.
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
			} catch (IOException e) {
                throw new BridgeException(e.getMessage());
			}
		}
		  return flag;
	  }
	  /**
	   * 添加投诉内容
	   * @param complaintsBean
	   * @return
	   * @throws BridgeException 
	   */
	  public boolean addComplaintContent(ComplaintsBean complaintsBean) throws BridgeException{
		  ObjectOutputStream oos=null;
		  ObjectInputStream ois=null;
		  boolean flag=false;
		  try {
			   s=new Socket();
               try {
                   s.setSoTimeout(READ_TIMEOUT);
                   s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT);
               } catch (SocketTimeoutException e) {
                   throw new BridgeException(e.getMessage());
               }
			   oos = new ObjectOutputStream(s.getOutputStream());
			   oos.writeObject(complaintsBean);
			   ois =new BeanObjectInputStream(s.getInputStream());
			   flag=(boolean)ois.readObject();
			   
		} catch (IOException e) {
            throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
            throw new BridgeException(e.getMessage());
		}finally{
			try {
			  if(oos!=null){
				  oos.close();
			  }
			  if(ois!=null){
				  ois.close();
			  }
			  if(s!=null){
				  s.close();
			  }
			} catch (IOException e) {
                throw new BridgeException(e.getMessage());
			}
		}
		  return flag;
	  }
	/**
	 * 搜索当前附近司机信息
	 * */
	public List<DriverBean> searchDriverAround(DriverBean driverBean) {
		List<DriverBean> driverList = new ArrayList<DriverBean>();
		ObjectOutputStream out = null;
		ObjectInputStream in = null;
		// This is a local socket, separate from the field s.
		Socket s = new Socket();
		try {
            s.setSoTimeout(READ_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5470), CONNECT_TIMEOUT);
			out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(driverBean);
			in = new BeanObjectInputStream(s.getInputStream());
			driverList = (List<DriverBean>) in.readObject();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {
				if(out!=null){
					out.close();
				}
				if(in!=null){
					in.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return driverList;
	}
	
	/**
	 * 查询司机投诉和点评的信息
	 * @param driver_id
	 * @return
	 */
	 public  ArrayList<AppraisalBean> queryCommDetail(String driver_id) throws BridgeException {
	        ObjectOutputStream objectOutputStream = null;
	        ObjectInputStream objectInputStream = null;
	        ArrayList<AppraisalBean> appraisalBeanList = null;
	        try {
	            s = new Socket();
	            try {
	                s.setSoTimeout(READ_TIMEOUT);
	                s.connect(new InetSocketAddress(IP,5471), CONNECT_TIMEOUT);
	            } catch (SocketTimeoutException e) {
	                throw new BridgeException(e.getMessage());
	            }
	            objectOutputStream = new ObjectOutputStream(s.getOutputStream());
	            List<DriverBean> qDriverBeanList =new ArrayList<DriverBean>();
	            DriverBean qDriverBean = new DriverBean();
	            qDriverBean.setUid(driver_id);
	            qDriverBean.setType("driverDetail");
	            qDriverBeanList.add(qDriverBean);
	            objectOutputStream.writeObject(qDriverBeanList);
	            objectInputStream = new BeanObjectInputStream(s.getInputStream());
	            // The unchecked cast is only verified when elements are read; a reply that is a
	            // List but not an ArrayList throws ClassCastException here.
	            appraisalBeanList = (ArrayList<AppraisalBean>) objectInputStream.readObject();
	        } catch (IOException e) {
	            throw new BridgeException(e.getMessage());
	        } catch (ClassNotFoundException e) {
	            throw new BridgeException(e.getMessage());
	        } finally {
	            try {
	                if (objectOutputStream != null) {
	                    objectOutputStream.close();
	                }
	                if (objectInputStream != null) {
	                    objectInputStream.close();
	                }
	                if (s != null) {
	                    s.close();
	                }
	            } catch (IOException e) {
	                // A failed close returns null and discards both the list and any pending
	                // exception.
	                return null;
	            }
	        }
	        return appraisalBeanList;
	    }
	 
	/**
	 * 连接客户端桥梁，用于发送相应的消息
	 * @return
	 */
	public boolean connectServer(){
		boolean flag = false;
		String user = UserControl.getUser("7");
		Socket socket = new Socket();
		try {
		    socket.connect(new InetSocketAddress(IP,5469),CONNECT_TIMEOUT);
			ObjectOutputStream objectOutputStream  = new ObjectOutputStream(socket.getOutputStream());
			User registerInfo = new User();
			registerInfo.setOperation("connection");
			registerInfo.setAccount(user);
			objectOutputStream.writeObject(registerInfo);
			ObjectInputStream objectInputStream = new BeanObjectInputStream(socket.getInputStream());
			org.valleLor.server.common.YQMessage msg = (org.valleLor.server.common.YQMessage)objectInputStream.readObject();
			if(msg != null){
				// The constant is compared first, so a reply with a null type takes neither branch
				// instead of throwing.
				if(Constants.SUCCESS.equals(msg.getType())){
					BridgeMsgThreadCache.removeCache(UserControl.getUser("7"));
					BridgeMsgThreadCache.removeAllCache();
					MenuActivity.qrcodecard_url=msg.getCustomerQrcodeImage();
					MenuActivity.myInfoType="2";
					// Unlike sendLoginInfo, this path registers the thread in the cache before
					// starting it, so the thread is always findable once it runs.
					BridgeMsgThread bThread = new BridgeMsgThread(socket);
					BridgeMsgThreadCache.add(user, bThread);
					bThread.start();//普通用户登陆成功，新开启一个线程用于实现后台数据更新
					flag = true;
				}else if(Constants.FAIL.equals(msg.getType())){
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * 长连接断开后重新连接
	 * @return
	 */
	public Socket reConnectBridge(){
		ObjectOutputStream out = null;
		User registerInfo = new User();
		registerInfo.setOperation("reconnect");
		registerInfo.setDriverId(UserControl.getUser("6"));
		registerInfo.setAccount(UserControl.getUser("7"));
		registerInfo.setType("1");
	   Socket socket = new Socket();
		try {
		    socket.connect(new InetSocketAddress(IP,5469),CONNECT_TIMEOUT);
			out = new ObjectOutputStream( socket.getOutputStream() );
			out.writeObject(registerInfo);
			BridgeMsgThread ccst = new BridgeMsgThread(socket);
			ccst.start();
			BridgeMsgThreadCache.add(UserControl.getUser("7"), ccst);
			Log.i("data", "reconnect");
		} catch (IOException e) {
		    // On an IOException the partly opened stream and socket are closed before returning
		    // null; exceptions other than IOException are not caught and propagate to the caller.
		    try {
                if(out != null){
                    out.close();
                }
                if(socket != null){
                    socket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
			e.printStackTrace();
			socket = null;
		}
		return socket;
	}
	
	/**
	 * 启动洗车工的长连接
	 * @param user
	 * @param password
	 * @return
	 */
	public boolean connectCarwasherServer(String user, String password){
		boolean flag = false;
		Socket socket = new Socket();
		try {
		    socket.connect(new InetSocketAddress(IP,7101),CONNECT_TIMEOUT);
			ObjectOutputStream objectOutputStream  = new ObjectOutputStream(socket.getOutputStream());
			com.vallelor.carwasher.bridge.bean.User registerInfo = new com.vallelor.carwasher.bridge.bean.User();
			registerInfo.setAccount(user);
			registerInfo.setPassword(password);
			registerInfo.setOperation("login");
			registerInfo.setType("1");
			objectOutputStream.writeObject(registerInfo);
			ObjectInputStream objectInputStream = new BeanObjectInputStream(socket.getInputStream());
			YQMessage msg = (YQMessage)objectInputStream.readObject();
			if(msg != null){
				if(Constants.SUCCESS.equals(msg.getType())){
					// The name removed here is the one currently stored under key "7", which this
					// method never updates, so it refers to the user from the last sendLoginInfo
					// call.
					ManageCarWasherConServer.removeCache(UserControl.getUser("7"));
					ManageCarWasherConServer.removeAllCache();
				    CarWasherConServerThread ccst = new CarWasherConServerThread(socket);
				    ccst.start();
					// 将获取到的服务端返回的连接放入map保存
					ManageCarWasherConServer.addCarWasherConServerThread(msg.getSender(), ccst);
					flag = true;
				}else if(Constants.FAIL.equals(msg.getType())){
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * 检测是否有离线消息
	 * @param bespeakBean
	 * @return
	 * @throws BridgeException 
	 */
	public String checkOffLineMes(BespeakBean bespeakBean) throws BridgeException{
		ObjectInputStream ois=null;
		ObjectOutputStream oos=null;
		String flag="";
		try {
			s=new Socket();
            try {
                s.setSoTimeout(READ_TIMEOUT);
                s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(bespeakBean);
			ois=new BeanObjectInputStream(s.getInputStream());
			flag =(String)ois.readObject();
		} catch (IOException e) {
			// Unlike most of the request methods, this one prints the stack trace before wrapping,
			// so the trace is still visible in the log even though BridgeException carries only
			// the message.
			e.printStackTrace();
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new BridgeException(e.getMessage());
		}finally{
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new BridgeException(e.getMessage());
			}
		}
		return flag;
	}

}
