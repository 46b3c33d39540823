package com.rentazo.updater.lightweight;

/**
 * ServerInfo holds all of the information necessary to create and maintain a connection to
 * a server.
 */
public class ServerInfo 
{
	public static final int ROUTER_SRVCE = 1024;
	public static final int UP_STATUS = 1;
	public static final int DOWN_STATUS = 0;
	/**
	 * This is the load a server reports until setLoad is called.
	 */
	public static final int MAX_LOAD = Integer.MAX_VALUE - 1;

	public static final String UP_STATUS_NAME = "UP";
	public static final String DOWN_STATUS_NAME = "DOWN";
	
    /* Server Info data members.
     */ 
	protected String ipAddress;
	protected int port;
	protected int type;
	protected int tier;
	protected int load = MAX_LOAD;
	protected int status;
	protected ServerConnection connection;
	
	/**
	 * Constructs a ServerInfo for the given server, initially marked as up.
	 */
	public ServerInfo(String ipAddress,int port, int type, int tier){
		setIpAddress(ipAddress);
		setPort(port); 
		setType(type);
		setTier(tier);
		setStatus(UP_STATUS);
	}
	
	/**
	 * @param ipAddress The address of the host.
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	/**
	 * @return The address of the host.
	 */
	public String getIpAddress() {
		return ipAddress;
	}
	
	/**
	 * @param port The port number assigned to the host.
	 */
	
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * @return port number assigned to the Host.
	 */
	public int getPort(){
		return port;
	}
	
	/**
	 * @param type The type of the host (e.g., Router, etc.)
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * @return type The type of the host (e.g., Router, etc.)
	 */
	public int getType(){
		return type;
	}
	
	/**
	 * @param tier The tier No. of the host.
	 */
	public void setTier(int tier) {
		this.tier = tier;
	}
	
	/**
	 * @return tier No. of the host.
	 */
	public int getTier(){
		return tier;
	}
	
	/**
	 * Sets the load of the host.
	 */
	public void setLoad(int load) {
		this.load = load;
	}
	
	/**
	 * @return The load of the server.
	 */
	public int getLoad(){
		return load;
	}

	/**
	 * Status of host.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * @return UP or DOWN status of the host.
	 */
	public int getStatus(){
		return status;
	}
	
	/**
	 * Sets the connection associated with this server.
	 */
	public void setConnection(ServerConnection connection) {
		this.connection = connection;
	}
	
	/**
	 * @return a reference to this server's <code>ServerConnection</code>
	 */
	public ServerConnection getConnection(){
		return connection;
	}
	
	/**
	 * @return a String containing this objects  host name, port, tier, and status.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		String statusString = UP_STATUS_NAME;
		
		if(status == DOWN_STATUS){
			statusString = DOWN_STATUS_NAME;
		}
		buf.append(ipAddress+":"+port+" tier:"+tier+" status:"+statusString);
		return buf.toString();
	}
}
