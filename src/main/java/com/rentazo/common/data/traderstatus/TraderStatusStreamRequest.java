package com.rentazo.common.data.traderstatus;

/**
 * Class that defines the data needed to make a Trader Status stream request
 */
public class TraderStatusStreamRequest
{
   private final String userName;
   private final String domain;
   private final String streamId;

   /**
    * Holds the user, domain and stream id for one stream request, stored as given, nulls included.
    */
   public TraderStatusStreamRequest(String userName, String domain, String streamId)
   {
      this.userName = userName;
      this.domain = domain;
      this.streamId = streamId;
   }

   public String getUserName()
   {
      return userName;
   }

   public String getDomain()
   {
      return domain;
   }

   public String getStreamId()
   {
      return streamId;
   }
}
