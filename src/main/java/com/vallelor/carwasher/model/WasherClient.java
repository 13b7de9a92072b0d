/*
 * Sends one request object to the car-wash server and returns the single object it sends back.
 * Every method repeats the same exchange on a fresh socket: connect to the host taken from the
 * carwasher.server.ip system property on port 7100 within CONNECT_TIMEOUT, serialize one request,
 * read one reply through BeanObjectInputStream under READ_TIMEOUT, cast it, then close output
 * stream, input stream and socket. Only the request object is written, so whatever lets the server
 * tell one operation from another travels in that object's class and fields. Methods share no
 * connection or state and can be called in any order; they differ mainly in how failures reach the
 * caller.
 */
package com.vallelor.carwasher.model;

import android.content.Context;

import com.vallelor.carwasher.bean.CarWashNewsBean;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.CarWashOrderDeleteBean;
import com.vallelor.carwasher.bean.CarWashPriceBean;
import com.vallelor.carwasher.bean.CarWashShopBean;
import com.vallelor.carwasher.bean.ImageBean;
import com.vallelor.carwasher.bean.MyCardBean;
import com.vallelor.carwasher.bean.VersionBean;
import com.vallelor.carwasher.bean.Washer;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.common.CarWashException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * No socket outlives a call, so one instance can serve any sequence of requests, and one call's
 * failure leaves no broken connection behind for the next.
 */
public class WasherClient {

    /**
     * 请求超时时间
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;

    /**
     * 读取超时时间
     */
    public static final int READ_TIMEOUT = 10 * 1000;

    //服务器地址
    private static final String IP = System.getProperty("carwasher.server.ip", "203.0.113.10");

    /**
     * Set only by the second constructor and never reassigned; it stays null after the no-argument
     * constructor.
     */
    private Context context;

    public WasherClient() {
    }

    public WasherClient(Context context) {
        this.context = context;
    }

    /**
     * @param carWashOrder car order
     * @return send back
     */
    public CarWashOrder addbCarWashsInfo(CarWashOrder carWashOrder) throws CarWashException {

        // All three locals start null so the finally block can tell which of them were opened
        // before a failure and close only those.
        Socket s = null;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;
        CarWashOrder rCarWashOrder = null;

        try {
            s = new Socket();
            // The read timeout is set before connecting so it covers the later readObject: if no
            // reply arrives within READ_TIMEOUT (10 * 1000 = 10,000 ms), the read throws
            // SocketTimeoutException instead of blocking the calling thread indefinitely.
            s.setSoTimeout(READ_TIMEOUT);
            try {
                // Waits at most CONNECT_TIMEOUT (10,000 ms) for the connection; a timeout here
                // becomes CarWashException carrying only the timeout message.
                s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new CarWashException(e.getMessage());
            }
            // The output stream is built and the request written before the input stream exists,
            // because the ObjectInputStream constructor blocks until it has read the server's
            // stream header; this order lets the server receive the client's header and request
            // before the client starts waiting.
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(carWashOrder);
            in = new BeanObjectInputStream(s.getInputStream());
            // The reply must be a CarWashOrder; a reply of any other type raises
            // ClassCastException, which neither catch block below maps, so it reaches the caller
            // unwrapped. A null reply is returned as null.
            rCarWashOrder = (CarWashOrder) in.readObject();
        } catch (IOException e) {
            // Any I/O failure, including a read timeout, becomes CarWashException; only the
            // message text is handed on.
            throw new CarWashException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
        } finally {
            // Closing happens in this order for every outcome; if a close throws, the
            // CarWashException thrown from this finally replaces any exception already leaving the
            // try block and also discards a reply that was read successfully.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                throw new CarWashException(e.getMessage());
            }
        }

        return rCarWashOrder;
    }

    /**
     * 查询当前用户的所有的订单
     *
     * @param carWashOrder param
     * @return return list
     * @throws CarWashException exception
     */
    public List<CarWashOrder> queryCarWashOrdersList(CarWashOrder carWashOrder)
            throws CarWashException {

        Socket s = null;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;
        List<CarWashOrder> orders = null;

        try {
            s = new Socket();
            s.setSoTimeout(READ_TIMEOUT);
            // Unlike the other throwing methods, a connect timeout has no separate catch here; it
            // is an IOException and is wrapped by the first catch below.
            s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(carWashOrder);
            in = new BeanObjectInputStream(s.getInputStream());
            // The cast checks only that the reply is a List; its elements are not checked, so a
            // wrong element type surfaces later as ClassCastException wherever the caller reads
            // them.
            orders = (List<CarWashOrder>) in.readObject();
        } catch (IOException e) {
            throw new CarWashException(e.getMessage());
        } catch (Exception e) {
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                // Close failures are only printed here, so a list that was already read is still
                // returned.
                e.printStackTrace();
            }
        }
        return orders;
    }

    public CarWashPriceBean queryCarWashPrice(CarWashPriceBean carWashPriceBean)
            throws CarWashException {

        Socket s = null;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;
        CarWashPriceBean rCarWashPriceBean = null;

        try {
            s = new Socket();
            s.setSoTimeout(READ_TIMEOUT);
            try {
                s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new CarWashException(e.getMessage());
            }
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(carWashPriceBean);
            in = new BeanObjectInputStream(s.getInputStream());
            // The server answers with a CarWashPriceBean; the request and the reply are separate
            // objects, so the argument passed in is not updated.
            rCarWashPriceBean = (CarWashPriceBean) in.readObject();
        } catch (IOException e) {
            throw new CarWashException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                throw new CarWashException(e.getMessage());
            }
        }

        return rCarWashPriceBean;
    }

    /**
     * 删除指定的订单
     *
     * @param delCarWashOrder car order
     * @return send back
     * @throws CarWashException
     */
    public int deleteCarWashOrder(CarWashOrder delCarWashOrder)
            throws CarWashException {
        Socket s = null;
        // Holds the server's integer answer; every path that reaches the return either assigns it
        // from the reply or throws first.
        int flag = -1;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;

        try {
            s = new Socket();
            s.setSoTimeout(READ_TIMEOUT);

            try {
                s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new CarWashException(e.getMessage());
            }
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(delCarWashOrder);
            in = new BeanObjectInputStream(s.getInputStream());
            // The reply is unboxed from Integer; a null reply throws NullPointerException and a
            // non-Integer reply throws ClassCastException, and neither is caught here.
            flag = (Integer) in.readObject();
        } catch (IOException e) {
            throw new CarWashException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                throw new CarWashException(e.getMessage());
            }
        }
        return flag;
    }

    /**
     * 查询有没有最新的资源消息
     *
     * @param msg car news
     * @return send back
     * @throws CarWashException
     */
    public List<CarWashNewsBean> checkCarWashNews(CarWashNewsBean msg)
            throws CarWashException {
        Socket s = null;
        List<CarWashNewsBean> carWashNewsList = null;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;

        try {
            s = new Socket();
            s.setSoTimeout(READ_TIMEOUT);

            try {
                s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new CarWashException(e.getMessage());
            }
            // Here the input stream is built before the request is written, so the call first
            // waits, under READ_TIMEOUT, for the server to send its stream header; the request
            // goes out only after that header arrives.
            out = new ObjectOutputStream(s.getOutputStream());

            in = new BeanObjectInputStream(s.getInputStream());

            out.writeObject(msg);

            // The reply is cast to a List without checking its elements, the same as in
            // queryCarWashOrdersList.
            carWashNewsList = (List<CarWashNewsBean>) in.readObject();
        } catch (ClassNotFoundException e) {
            // Both failure kinds are printed before being wrapped, so the stack trace appears in
            // the log even though the caller receives only the message.
            e.printStackTrace();
            throw new CarWashException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                // The input stream is closed before the output stream here, the reverse of the
                // other methods; a close failure is printed and then thrown as CarWashException,
                // replacing any earlier exception.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new CarWashException(e.getMessage());
            }

        }
        return carWashNewsList;
    }

    public CarWashOrder carWashOrderImage(CarWashOrder bean) throws CarWashException {
        // The unconnected socket is created outside the try, so s is never null by the time the
        // finally block runs.
        Socket s = new Socket();
        CarWashOrder order = null;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;

        try {
            s.setSoTimeout(READ_TIMEOUT);
            s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(bean);

            in = new BeanObjectInputStream(s.getInputStream());

            order = (CarWashOrder) in.readObject();
        } catch (SocketTimeoutException e) {
            throw new CarWashException(e.getMessage());
        } catch (IOException e) {
            throw new CarWashException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                // Close failures are only printed, so an order that was already read is still
                // returned.
                e.printStackTrace();
            }
        }

        return order;
    }

    public List<Washer> queryCarWasher(Washer bean) throws CarWashException {
        Socket s = new Socket();
        // On success this initial empty list is replaced by the server's reply; every failure
        // throws, so this list is never returned.
        List<Washer> carWashers = new ArrayList<Washer>();
        ObjectInputStream in = null;
        ObjectOutputStream out = null;

        try {
            s.setSoTimeout(READ_TIMEOUT);
            s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(bean);
            in = new BeanObjectInputStream(s.getInputStream());
            carWashers = (List<Washer>) in.readObject();
        } catch (SocketTimeoutException e) {
            throw new CarWashException(e.getMessage());
        } catch (IOException e) {
            throw new CarWashException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return carWashers;
    }

    /**
     * Declares no checked exception: every failure below is printed and the method returns
     * whatever lists holds at that moment, which is the empty list from the next line unless a
     * reply was read. An empty result can therefore mean either no shops or a failed exchange.
     */
    public List<CarWashShopBean> queryCarWashShop(CarWashShopBean bean) {
        Socket ss = new Socket();
        List<CarWashShopBean> lists = new ArrayList<CarWashShopBean>();
        ObjectInputStream inputStream = null;
        ObjectOutputStream outputStream = null;

        try {
            ss.setSoTimeout(READ_TIMEOUT);
            ss.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            outputStream = new ObjectOutputStream(ss.getOutputStream());
            outputStream.writeObject(bean);

            inputStream = new BeanObjectInputStream(ss.getInputStream());
            // A null reply replaces the empty list, so callers can receive null as well as an
            // empty list.
            lists = (List<CarWashShopBean>) inputStream.readObject();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (ss != null) {
                    ss.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**
     * Follows the same exchange and error handling as deleteCarWashOrder, with the news bean as
     * the request and an Integer expected back.
     */
    public int deleteCarWashNews(CarWashNewsBean carWashNewsBean) throws CarWashException {
        Socket s = null;
        int flag = -1;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;

        try {
            s = new Socket();
            s.setSoTimeout(READ_TIMEOUT);

            try {
                s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new CarWashException(e.getMessage());
            }
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(carWashNewsBean);
            in = new BeanObjectInputStream(s.getInputStream());
            // A null or non-Integer reply escapes as an unchecked exception, not as
            // CarWashException.
            flag = (Integer) in.readObject();
        } catch (IOException e) {
            throw new CarWashException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }

                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                throw new CarWashException(e.getMessage());
            }
        }

        return flag;
    }

    /**
     * Reports failures as BridgeException rather than CarWashException, and builds its own request
     * from the customer id so the caller passes only the id.
     */
    public List<MyCardBean> queryCurrentMyCardInfo(String customer_id) throws BridgeException {
        Socket s = null;
        List<MyCardBean> myCardBeanList = null;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;
        // The request carries only customer_id; any other fields of MyCardBean keep whatever
        // values its constructor gives them.
        MyCardBean myCardBean = new MyCardBean();
        myCardBean.setCustomer_id(customer_id);
        try {
            s = new Socket();
            s.setSoTimeout(READ_TIMEOUT);

            try {
                s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new BridgeException(e.getMessage());
            }
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(myCardBean);
            in = new BeanObjectInputStream(s.getInputStream());
            myCardBeanList = (List<MyCardBean>) in.readObject();
        } catch (IOException e) {
            throw new BridgeException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new BridgeException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A return inside finally overrides everything: if closing fails, the method
                // returns null even after reading a list, and any BridgeException already thrown
                // from the try block is discarded.
                return null;
            }
        }
        return myCardBeanList;
    }

    public VersionBean checkUpdateAPK(VersionBean mes) throws CarWashException {
        Socket s = new Socket();
        VersionBean version = null;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;
        try {
            s.setSoTimeout(READ_TIMEOUT);
            s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(mes);
            in = new BeanObjectInputStream(s.getInputStream());
            // The reply is a VersionBean built by the server; the mes argument is only sent and is
            // not changed by this method.
            version = (VersionBean) in.readObject();
        } catch (SocketTimeoutException e) {
            throw new CarWashException(e.getMessage());
        } catch (IOException e) {
            throw new CarWashException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return version;
    }


    /**
     * Declares no exceptions: I/O and class failures are printed and the method returns 0, the
     * initial flag value, so a server answer of 0 and a failed exchange look the same to the
     * caller.
     */
    public int deleteSomeCarWashOrder(CarWashOrderDeleteBean delCarWashOrder) {
        Socket s = null;
        int flag = 0;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;
        try {
            s = new Socket();
            s.setSoTimeout(READ_TIMEOUT);
            s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);

            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(delCarWashOrder);
            in = new BeanObjectInputStream(s.getInputStream());
            // Only IOException and ClassNotFoundException are caught, so a null reply
            // (NullPointerException on unboxing) or a non-Integer reply (ClassCastException) still
            // propagates.
            flag = (Integer) in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Performs the same exchange and error handling as deleteCarWashOrder with the same request
     * type; the server's integer answer is returned unchanged.
     */
    public int delete(CarWashOrder delCarWashOrder) throws CarWashException {
        Socket s = null;
        int flag = -1;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;

        try {
            s = new Socket();
            s.setSoTimeout(READ_TIMEOUT);

            try {
                s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new CarWashException(e.getMessage());
            }
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(delCarWashOrder);
            in = new BeanObjectInputStream(s.getInputStream());
            flag = (Integer) in.readObject();
        } catch (IOException e) {
            throw new CarWashException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                throw new CarWashException(e.getMessage());
            }
        }
        return flag;
    }

    /**
     * Sends the ImageBean as the request and expects a List of ImageBean back; failures during
     * connect, write, read or close all reach the caller as CarWashException.
     */
    public List<ImageBean> getPicImageUrl(ImageBean imageBean) throws CarWashException {
        Socket s = null;
        List<ImageBean> images = null;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;

        try {
            s = new Socket();
            s.setSoTimeout(READ_TIMEOUT);

            try {
                s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new CarWashException(e.getMessage());
            }
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(imageBean);
            in = new BeanObjectInputStream(s.getInputStream());
            // Element types are not checked by this cast; a list holding something other than
            // ImageBean fails only when the caller reads it.
            images = (List<ImageBean>) in.readObject();
        } catch (IOException e) {
            throw new CarWashException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                // A close failure thrown here replaces any exception from the try block and
                // discards a list that was already read.
                throw new CarWashException(e.getMessage());
            }
        }
        return images;
    }


    /**
     * 获取一张图片
     *
     * @param bean image request
     * @return image returned by the server
     * @throws CarWashException
     */
    public ImageBean getPicImage(ImageBean bean) throws CarWashException {
        Socket s = null;
        ImageBean image = null;
        ObjectInputStream in = null;
        ObjectOutputStream out = null;

        try {
            s = new Socket();
            s.setSoTimeout(READ_TIMEOUT);

            try {
                s.connect(new InetSocketAddress(IP, 7100), CONNECT_TIMEOUT);
            } catch (SocketTimeoutException e) {
                throw new CarWashException(e.getMessage());
            }
            out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(bean);
            in = new BeanObjectInputStream(s.getInputStream());
            // The reply must be a single ImageBean; anything else raises ClassCastException, which
            // is not caught and reaches the caller unwrapped.
            image = (ImageBean) in.readObject();
        } catch (IOException e) {
            throw new CarWashException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new CarWashException(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                // As in the other throwing methods, a failed close turns into CarWashException
                // even when the image was already read.
                throw new CarWashException(e.getMessage());
            }
        }
        return image;
    }
}
