/*
 * Turns a comma- or tab-delimited order file into a BasketData. It reads the non-blank lines and
 * requires the first line to contain SYMBOL; that line becomes the header, and each header cell is
 * mapped to a basket attribute ID. Every other line is split into a row padded or cut to the
 * header width. Before rows become entries, option columns are checked and may be resolved on
 * another thread, and the first row's basket-name cell is kept. Each row's symbol is also
 * subscribed through the master user's portfolio so its SymbolData can go to that row's parser.
 * Rows are then parsed concurrently on the basket actor dispatcher, collected in order onto the
 * blotter node, and the subscriptions are released.
 */
package com.rentazo.fa.data.oe.fileblackbox;

import akka.dispatch.Futures;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.oe.basket.OEBADBrokerStrategyFieldID;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.symbol.ImportOptionResolver;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import scala.concurrent.Await;
import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;
import scala.concurrent.duration.Duration;

public class CSVFileOrderParser
    implements OrderParser, CSVFileOrderParserConstants
{
  /**
   * Registered for every subscribed symbol and used again as the key when removing them, so one
   * instance must serve both calls.
   */
  private final PrimeSymbolSubscribeListener primeSymbolSubscribeListener = new PrimeSymbolSubscribeListener();
  /**
   * One slot per symbol returned by getSymbols, with null for a blank symbol, so index x lines up
   * with data row x whenever every row yields a symbol.
   */
  private final ArrayList<SymbolData> subscribedSymbolDatas = new ArrayList<SymbolData>();
  /**
   * Read once per parse and passed to every line parser future.
   */
  private final AtomicBoolean algoParamsInLocalTime = new AtomicBoolean(false); 
  /**
   * Starts from a feature flag on the master user when the parser is built. It is read when the
   * BasketEntryList is made and in preProcessOptions, where false makes option data in the file
   * fail the parse.
   */
  private final AtomicBoolean enableOptionPreProcessing = new AtomicBoolean(UserData.getMasterUser().isFeatureEnabled(143));
  
  /**
   * Overwritten by each parseFile with the result of preProcessOptions, which is null when the
   * file has no option values.
   */
  private BasketExecutionException optionResolveErrors = null;
  /**
   * Set only when the header has a basket-name column, so it keeps its earlier value otherwise.
   */
  private String customBasketName = null;

  
  /**
   * @param enableOptionPreProcessing
   */
  public void setEnableOptionPreProcessing(boolean enableOptionPreProcessing)
  {
    this.enableOptionPreProcessing.set(enableOptionPreProcessing);
  }

  
  /**
   * @param useLocalTime
   */
  public void setAlgoParamsInLocalTime(boolean useLocalTime)
  {
    this.algoParamsInLocalTime.set(useLocalTime);
  }


  public BasketExecutionException getOptionResolveErrors()
  {
    return optionResolveErrors;
  }

  
  public void setOptionResolveErrors(BasketExecutionException basketExecutionExceptions)
  {
    this.optionResolveErrors = basketExecutionExceptions;
  }

  
  public String getCustomBasketName()
  {
    return customBasketName;
  }


  void clearCustomBasketName()
  {
    // Resets to an empty string rather than null, so callers reading it afterwards see "" instead
    // of null.
    this.customBasketName = ""; 
  }
  

  /**
   * Takes the basket name from the first data row only. The index is in range because parseRowData
   * pads every row to the header width.
   */
  void setCustomBasketName(List<OEBasketAttributeDataID> headers, List<List<String>> parsedDataRows)
  {
    int customBasketNameColumnIndex = findColumn(headers, BasketConstants.CUSTOM_BASKET_NAME);
    if (customBasketNameColumnIndex != -1)
    {
      if (parsedDataRows != null && !parsedDataRows.isEmpty())
      {
        this.customBasketName = parsedDataRows.get(0).get(customBasketNameColumnIndex); 
      }
    }
    
  }


  /**
   * Error codes are thrown as IOException messages: EMPTY_FILE when no non-blank lines exist,
   * NO_DATA_LINES when only the header exists, NO_HEADER_LINES when the first line lacks SYMBOL,
   * and HAS_OPTIONS_LINES from preProcessOptions.
   */
  @Override
  public BasketData parseFile(File inFile)
      throws IOException
  {
    BasketData basketData = new BasketData();
    BufferedReader bufferedReader = null;

    try
    {

      // The option pre-processing flag is captured here, before preProcessOptions reads it again.
      BasketEntryList basketEntries = new BasketEntryList(enableOptionPreProcessing.get());     
      List<OEBasketAttributeDataID> headers = null;
      bufferedReader = new BufferedReader(new FileReader(inFile));
      List<String> fileLines = readNonEmptyFileLines(bufferedReader);

      // The whole file is already in memory, so the reader is closed early and nulled to show the
      // finally block it needs no closing.
      bufferedReader.close(); // release reference to file
      bufferedReader = null;
      if (fileLines.isEmpty())
      {
        throw new IOException("EMPTY_FILE");
      }
      String firstLine = fileLines.get(0); 
      String upperCaseFirstLine = firstLine.toUpperCase();
      // Matches SYMBOL anywhere in the upper-cased line, so a cell such as "UNDERLYING SYMBOL"
      // also marks the line as a header.
      int symbolIndex = upperCaseFirstLine.indexOf("SYMBOL");

      if (symbolIndex != -1) // Skip the first line if there is a symbol
      {
        fileLines.remove(0);
        if (fileLines.isEmpty())
        {       
          throw new IOException("NO_DATA_LINES");
        }
        
        // The header is parsed from the upper-cased text, so any CUSTOM. parameter names reach
        // findBasketAttrID in upper case.
        headers = processHeaderLine(upperCaseFirstLine);
      }
        
      if (headers == null)
      {
        throw new IOException("NO_HEADER_LINES");
      }

      List<List<String>> parsedDataRows = parseRowData(headers, fileLines);

      if (headers != null)
      {
        // Must run before the entries are built, because it can abort the parse with
        // HAS_OPTIONS_LINES, and its returned exception is kept for callers.
        optionResolveErrors = preProcessOptions(headers, parsedDataRows);
      }
      
      setCustomBasketName(headers, parsedDataRows);
      
      List<String> symbolList = getSymbols(headers, parsedDataRows);
      // Subscriptions are made before the line futures start so each row's SymbolData already
      // exists when its parser runs.
      subscribeSymbols(symbolList);
      
      List<Future<BasketEntry>> todo = new ArrayList<Future<BasketEntry>>();
      ExecutionContext actorContext = BasketActorSystem.system().dispatcher();

      for (int x = 0; x < parsedDataRows.size(); x++)
      {
        try
        {
          List<String> lineData = parsedDataRows.get(x);
          SymbolData tmpSD = null;
          // The list can be shorter than the rows, for example empty when the header has no column
          // that resolves to SYMBOL; such rows get a null SymbolData.
          if (x < subscribedSymbolDatas.size())
          {
            tmpSD = subscribedSymbolDatas.get(x);
          }
          // Each row is parsed as its own future on the actor dispatcher, so rows are processed
          // concurrently and share no state beyond the header list.
          Future<BasketEntry> basketFuture = Futures.future(new CSVFileOrderLineParserFuture(lineData, headers, tmpSD, this.algoParamsInLocalTime.get()),
              actorContext);

          todo.add(basketFuture);
        } catch (Exception e)
        {
          printException(e);
        }
      }
      
      try
      {
    		Future<Iterable<BasketEntry>> futureBasketEntries = Futures.sequence(todo, actorContext);

        
        // Blocks for up to two minutes. A timeout or any failed row future lands in the catch
        // below and fails the whole file.
        Iterable<BasketEntry> results = Await.result(futureBasketEntries, Duration.create(2, TimeUnit.MINUTES));

        for (BasketEntry entry : results)
        {
            basketEntries.addEntry(entry);
        }
      } catch (Exception e)
      {
        printException(e);
        // Subscriptions are released before rethrowing so no listener stays registered after a
        // failed parse.
        unsubscribeSymbols();
        throw new IOException(e);
      }

      // Runs only after all line futures have finished, so lines never lose their symbol
      // subscription while being parsed.
      unsubscribeSymbols();
      
      // The finished entry list replaces the blotter node's list under the root of the new
      // BasketData.
      BasketEntryTreeNode blotterNode = basketData.getRootNode().getBlotter();

      blotterNode.setEntryList(basketEntries);
    }
    catch(Exception ex) {
    	printException(ex);
    	throw ex;
    }
    finally
    {
      // Non-null only if an exception left the reader open before the early close above.
      if (bufferedReader != null)
      {
        try
        {
          bufferedReader.close();
        } catch (Exception e)
        {
          // ignore
        }
      }
    }

    return basketData;
  }

  /**
   * Resolves each symbol to a subscribe string, wraps it in SymbologyInfo and registers the shared
   * listener, keeping the returned SymbolData. Blank or null symbols add a null so later slots
   * stay aligned with their rows.
   */
  void subscribeSymbols(List<String> symbolList)
  {
    for(String symbol : symbolList)
    {
      if (symbol != null && !symbol.isEmpty())
      {
        String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
        SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
        SymbolData symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, primeSymbolSubscribeListener);
  
        subscribedSymbolDatas.add(symbolData);
      }
      else
      {
        subscribedSymbolDatas.add(null);

      }
    }
  }
  

  /**
   * Reacts to nothing and asks for no change types. Its only visible role is to be the listener
   * object passed when adding and removing symbol subscriptions.
   */
  class PrimeSymbolSubscribeListener implements NSymbolChangedListener
  {

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
    {
      
    }

    @Override
    public int getChangeTypeMask()
    {
      return 0;
    }
    
    
  }
  

  /**
   * Removes the listener for each non-null entry and empties the list so the next parse starts
   * with no leftover slots.
   */
  void unsubscribeSymbols()
  {
    for (SymbolData symbolData : subscribedSymbolDatas)
    {
      if (symbolData != null)
      {
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, primeSymbolSubscribeListener);
      }
    }
    subscribedSymbolDatas.clear();
  }

  /**
   * Returns one value per row that reaches the symbol column, in row order. It returns an empty
   * list when no header resolved to SYMBOL.
   */
  static List<String> getSymbols(List<OEBasketAttributeDataID> headers, List<List<String>> parsedDataRows)
  {
    List<String> symbols = new ArrayList<String>();
    int symbolColumnIndex = findColumn(headers, BasketConstants.SYMBOL);
    if (symbolColumnIndex != -1)
    {
      for (List<String> rowValues : parsedDataRows)
      {
        if (symbolColumnIndex < rowValues.size())
        {
          symbols.add(rowValues.get(symbolColumnIndex));
        }
      }
    }
   
    return symbols;
  }

  /**
   * Compares by type ID and returns the first match, or -1. Null headers (unresolved columns) are
   * skipped but still count as positions.
   */
  static int findColumn(List<OEBasketAttributeDataID> headers, OEBasketAttributeDataID findAttrID)
  {
    int index = -1;

    for(int i=0; i<headers.size(); i++)
    {
      OEBasketAttributeDataID header = headers.get(i);
      if (header != null)
      {
        if (header.getTypeID() == findAttrID.getTypeID())
        {
          index = i;
          break;
        }
      }
    }

    return index; 
  }
  
  
  /**
   * Reads a file and returns a list of its non-empty lines.
   * @param bufferedReader
   * @return rowList
   * @throws IOException
   */
  static List<String> readNonEmptyFileLines(BufferedReader bufferedReader)
      throws IOException
  {
    List<String> rowList = new ArrayList<String>();
    String line = null;

    // Reads to end of stream without closing the reader; the caller owns closing it.
    while ((line = bufferedReader.readLine()) != null)
    {
      if (!isEmptyLine(line))
      {
        rowList.add(line);
      }
    }
    return rowList;
  }

  /**
   * A line counts as empty when it is null, zero length, or holds only whitespace, commas, tabs
   * and double quotes. For example `, ,"",\t` is empty, while `,a` is not.
   */
  static boolean isEmptyLine(String fileLine)
  {
    boolean isEmpty = true;

    if (fileLine == null) return isEmpty;
    if (fileLine.isEmpty()) return isEmpty;
    for (int x = 0; x < fileLine.length(); x++)
    {
      char ch = fileLine.charAt(x);
      boolean isDelimOrSpace = false;

      if (Character.isWhitespace(ch))
      {
        isDelimOrSpace = true;
      } else
      {
        int index = ",\t\"".indexOf(ch);

        if (index != -1)
        {
          isDelimOrSpace = true;
        }
      }

      if (!isDelimOrSpace)
      {
        isEmpty = false;

        break;
      }
    }

    return isEmpty;
  }

  /**
   * Process the header directly
   * @param headerLine
   * @return basketAttributes
   */
  static List<OEBasketAttributeDataID> processHeaderLine(String headerLine)
  {
    List<OEBasketAttributeDataID> basketAttributes = new ArrayList<OEBasketAttributeDataID>();
    
    // A header count of 0 means the header row is neither padded nor truncated, so every cell
    // becomes a column.
    List<String> data = parseRowData(0, headerLine, true);
    
    for(String token : data)
    {
      
      OEBasketAttributeDataID attr = findBasketAttrID(token);
      // Unresolved cells add null rather than being dropped, so column i of the header still
      // matches cell i of every data row.
      basketAttributes.add(attr);

    }
    return basketAttributes;
  }
  

  /**
   * Helper method for processHeaderLine.
   * @param headerText
   * @return
   */
  static OEBasketAttributeDataID findBasketAttrID(String headerText) 
  {
    OEBasketAttributeDataID basketAttrID = null; 
    String header = null;
    
    if (headerText != null)
    {
      // Trimming and upper-casing make the matching below ignore case and surrounding spaces.
      header = headerText.trim().toUpperCase();
    }

    if (header == null || header.isEmpty())
    {
      // basketAttribute will remain null
    }
    else 
    {    
      // Several spellings map to one attribute. For example SIZE and QUANTITY both give
      // BLOTTER_ORDER_SIZE, PRICE gives the target price offset, and WAVE VALUE gives the custom
      // basket name.
      switch(header)
      {
      case "SYMBOL":
      {
        basketAttrID = BasketConstants.SYMBOL;
        break; 
      }
      case "SIDE":
      case "BUY/SELL":
      {
        basketAttrID = BasketConstants.ORDER_SIDE;
        break; 
      }
      case "QUANTITY":
      case "ORDER SIZE":
      case "ORDERSIZE":
      case "SIZE":
      {
        basketAttrID = BasketConstants.BLOTTER_ORDER_SIZE;
        break; 
      }
      case "ORDERTYPE":
      case "ORDER TYPE":
      {
        basketAttrID = BasketConstants.ORDER_TYPE;
        break; 
      }
      case "PRICE":
      case "PRICE OFFSET":
      {
        basketAttrID = BasketConstants.TARGET_PRICE_OFFSET;
        break; 
      }
      
      case "DESTINATION": 
      case "DEST":
      case "BROKER":
      {
        basketAttrID = BasketConstants.DESTINATION;
        break; 
      }
      case "ACCOUNT":
      case "ACCNT":
      case "ACCT":
      {
        basketAttrID = BasketConstants.ACCOUNT;
        break; 
      }
      case "ACCOUNT_SHORT":
      case "ACCNTSHORT":
      case "ACCNT_SHORT":
      case "ACCTSHORT":
      case "ACCT_SHORT":
      {
        basketAttrID = BasketConstants.ACCT_SHORT;
        break; 
      }
      case "PRICE TYPE":
      {
        basketAttrID = BasketConstants.TARGET_PRICE_TYPE;
        break; 
      }
      case "OFFSETTYPE":
      case "OFFSET TYPE":
      {
        basketAttrID = BasketConstants.TARGET_PRICE_OFFSET_TYPE;
        break; 
      }
      case "REFERENCEID":
      case "REFERENCE ID":
      case "REF. ID":
      case "REFID":
      case "REF ID":
      {
        basketAttrID = BasketConstants.REFERENCEID;
        break; 
      }
      case "CLRBKR":
      case "CLR BKR":
      case "CLEAR BROKER":
      case "CLEARING BROKER":
      case "CLEARINGBROKER":
      case "CLEARBROKER":
      case "CLEAR BKR":
      {
        basketAttrID = BasketConstants.CLEARINGBROKER;
        break; 
      }     
      case "SETTLECCY":
      case "SETTLEMENT CURRENCY":
      {
        basketAttrID = BasketConstants.SETTLEMENTCURRENCY;
        break; 
      }
      case "SETTLETYPE":
      case "SETTLEMENT TYPE":
      {
        basketAttrID = BasketConstants.SETTLEMENT_TYPE;
        break; 
      }
      case "INSTRUCTION":
      {
        basketAttrID = BasketConstants.ORDER_INSTRUCTION;
        break; 
      }
      case "DISPLAYPRICE":
      {
        basketAttrID = BasketConstants.DISPLAY_PRICE;
        break; 
      }
      case "DISCQUANTITY":
      {
        basketAttrID = BasketConstants.DISCRETION_QUANTITY;
        break; 
      }      
      case "DISPLAYSIZE":
      case "DISPLAY SIZE":
      {
        basketAttrID = BasketConstants.DISPLAY_SIZE;
        break; 
      }

      case "PEGTYPE":
      {
        basketAttrID = BasketConstants.PEGTYPE;
        break; 
      }
      case "SHORTLOCATE":
      case "SHORT LOCATE":
      case "SHORT LOCATION":
      {
        basketAttrID = BasketConstants.SHORT_LOCATION;
        break; 
      }
      case "TIF":
      case "TIMEINFORCE":
      {
        basketAttrID = BasketConstants.TIF;
        break; 
      }
      case "STOPPRICE":
      case "STOP PRICE":
      {
        basketAttrID = BasketConstants.STOP_PRICE;
        break; 
      }
      case "ACTION":   
      {
        basketAttrID = BasketConstants.SINGLE_ACTION;
        break; 
      }
      case "BROKER STRATEGY": 
      case "BKRSTRAT": 
      case "EXDEST":
      case "TARGET ALGORITHM":
      case "TARGETALGORITHM":
      {
        basketAttrID = BasketConstants.BROKER_STRATEGY;
        break; 
      }
      case "PARAMETERS": 
      case "ALGO PARAMETERS": 
      {
        basketAttrID = BasketConstants.ALGO_PARAMETERS;
        break; 
      }
      case "OPTIONPOS":
      case "OPTION POS":
      {
        basketAttrID = BasketConstants.OPTION_POSITION;
        break; 
      }
      case "URGENCY":
      {
        basketAttrID = BasketConstants.URGENCY;
        break; 
      }
      case "MEMO":
      {
        basketAttrID = BasketConstants.MEMO;
        break; 
      }
      case "BRKRINST":
      case "BROKER INSTRUCTION":
      case "BROKERINSTRUCTION":
      case "SPECIAL HANDLING":
      case "SPECIALHANDLING":
      {
        basketAttrID = BasketConstants.BRKR_INST;
        break; 
      }
      case "OPTION TYPE":
      {
        basketAttrID = BasketConstants.OPTION_TYPE;
        break; 
      }
      case "EQUITYPOS":
      case "EQUITY POS":
      {
        basketAttrID = BasketConstants.EQUITY_POSITION;
        break; 
      }
      case "INSIDEMARKET":
      case "INSIDE MARKET":
      {
        basketAttrID = BasketConstants.INSIDE_MARKET;
        break; 
      }
      case "SUB ACCOUNT":
      case "SUBACCOUNT":
      case "SUBACCT":
      {
        basketAttrID = BasketConstants.SUB_ACCOUNT;
        break; 
      }
      case "CUSTOMTEXT1":
      case "CUSTTEXT1":
      {
        basketAttrID = BasketConstants.CUSTOMTEXT1;
        break; 
      }
      case "CUSTOMTEXT2":
      case "CUSTTEXT2":
      {
        basketAttrID = BasketConstants.CUSTOMTEXT2;
        break; 
      }
      case "CUSTOMTEXT3":
      case "CUSTTEXT3":
      {
        basketAttrID = BasketConstants.CUSTOMTEXT3;
        break; 
      }
      case "UNDERLIER":
      {
        basketAttrID = BasketConstants.UNDERLIER;
        break; 
      }
      case "CALL/PUT":
      case "CALLPUT":
      {
        basketAttrID = BasketConstants.CALL_PUT;
        break; 
      }
      case "EXPIRE":
      case "EXPIRE DATE":
      case "EXPIREDATE":
      case "EXPDATE":
      case "EXP DATE":
      case "EXP MONTH":
      case "EXPMONTH":
      case "EXPIREMONTH":
      case "EXPIRE MONTH":
      {
        basketAttrID = BasketConstants.EXP_MONTH;
        break; 
      }
      case "STRIKE":
      case "STRIKE PRICE":
      case "STRIKEPRICE":
      {
        basketAttrID = BasketConstants.STRIKE_PRICE;
        break; 
      }
      case "BASKET NAME":
      case "BASKETNAME":
      case "WAVE VALUE":
      case "WAVEVALUE":
      {
        basketAttrID = BasketConstants.CUSTOM_BASKET_NAME;
        break; 
      }
      default:
      {
        // This test and the parameter name use the text as passed in, not the trimmed, upper-cased
        // form. From processHeaderLine the text is already both.
        if (headerText.startsWith("CUSTOM."))
        {
          String paramName = headerText;
          basketAttrID = new OEBADBrokerStrategyFieldID(paramName);
        }
        else
        {
          // Printed whatever the debug level, so unknown headers always show in the log.
          printDebug("This header not resolved: " + headerText, true);
        }
        break;
      }
      }      
    }
    return basketAttrID;
  }

  private BasketExecutionException preProcessOptions(List<OEBasketAttributeDataID> headers, List<List<String>> parsedDataRows)
      throws IOException
  {
    // Returns null, leaving no option errors, when no underlier, call/put or strike cell has a
    // value.
    ImportOptionResolver.OptionImportColumns importColumns = getOptionImportColumns(headers);
    if (!hasAnyOptionDataValues(importColumns, parsedDataRows))
    {
      return null;
    }
    
    if (!enableOptionPreProcessing.get())
    {
      // Option data with pre-processing turned off fails the whole file.
      throw new IOException("HAS_OPTIONS_LINES");
    } 


    int startingDataRow = 0; 

    AtomicBoolean ready = new AtomicBoolean(false);
    // The listener may run on another thread, so results go through a synchronized map and the
    // ready flag is atomic.
    final Map errorsMap = Collections.synchronizedMap(new HashMap());

    // go get the option resolver. needs to wait until it is done before this is continued
    FileOrderOptionResolver optionResolver = new FileOrderOptionResolver();
    // Runs on the common async pool while this thread polls below. The listener stores the error
    // list and exception only when errors were reported, then always sets ready.
    CompletableFuture.runAsync(() ->
        optionResolver.handleOptions(importColumns, parsedDataRows, startingDataRow, new ImportOptionResolver.ParseOptionsListener(){
          @Override
          public void parseOptionsComplete(List<String> errorList, BasketExecutionException basketException)
          {
            if (errorList != null && !errorList.isEmpty())
            {

              
              errorsMap.put("ErrorList",  errorList);
              
              for (String error:errorList)
              {
                StringOut.println("File Order Pre-Process Options error: " + error);
              }
              
              errorsMap.put(BasketExecutionException.class.getSimpleName(),  basketException);
            }
            ready.set(true);
          }
        }));

    // wait a bit more than the total calculation time for options.
    long maxWait = 5000 + (parsedDataRows.size()*50);   // 50 millis for each row. only care about the ones with options but the import could be massive
    if (maxWait < 10000) maxWait = 10000;
    if (maxWait > 30000) maxWait = 30000;

    // Polls every 100 milliseconds until the listener signals ready or the budget runs out. On
    // timeout the result holds only what the listener had stored so far.
    do
    {
      try
      {
        Thread.sleep(100);
        maxWait = maxWait - 100;
      } catch (InterruptedException e)
      {
        ;
      }

    } while (!ready.get() && maxWait > 0);
    
    if (optionResolver != null)
    {
      // Disposed whether or not the resolver finished within the wait.
      optionResolver.dispose();   // done with that resolver instance.
    }

    return (BasketExecutionException) errorsMap.get(BasketExecutionException.class.getSimpleName());
  }

  
  
  /**
   * Only the underlier, call/put and strike columns are checked; expiry and option type are
   * ignored. With none of those columns it returns false, and otherwise it returns true at the
   * first non-empty cell in any row.
   */
  static boolean hasAnyOptionDataValues(ImportOptionResolver.OptionImportColumns importColumns,List<List<String>> parsedDataRows)
  {
    
    // only check the header fields that matter 
    ArrayList<Integer> headerOptionIndexList = new ArrayList<Integer>();
    
    if (importColumns.rootColumn != -1)
    {
      headerOptionIndexList.add(importColumns.rootColumn);
    }
    
    if (importColumns.callPutColumn != -1)
    {
      headerOptionIndexList.add(importColumns.callPutColumn);
    }
    
    if (importColumns.strikePriceColumn != -1)
    {
      headerOptionIndexList.add(importColumns.strikePriceColumn);
    }

    if (headerOptionIndexList.isEmpty())
    {
      return false;
    }

    for (List<String> rowData : parsedDataRows)
    {
      if (rowData == null || rowData.isEmpty()) continue;

      for(Integer index : headerOptionIndexList)
      {
        if (index < rowData.size())
        {
          String value = rowData.get(index);
          if (value != null && !value.isEmpty())
          {
            return true;   // one is enough.
          }
        }
      }
    }
    
    return false;
  }
  
  
  static ImportOptionResolver.OptionImportColumns getOptionImportColumns(List<OEBasketAttributeDataID> columnFields)
  {
    ImportOptionResolver.OptionImportColumns importColumns = new ImportOptionResolver.OptionImportColumns();

    importColumns.symbolColumn = findColumn(columnFields, BasketConstants.SYMBOL);
    importColumns.rootColumn = findColumn(columnFields, BasketConstants.UNDERLIER);
    
    importColumns.expireDateColumn = findColumn(columnFields, BasketConstants.EXP_MONTH);
    // Every expiry spelling maps to EXP_MONTH, so both expiry fields get the same column index.
    importColumns.expireMonthDeprecatedColumn = findColumn(columnFields, BasketConstants.EXP_MONTH);
    
    importColumns.callPutColumn = findColumn(columnFields, BasketConstants.CALL_PUT);
    importColumns.strikePriceColumn = findColumn(columnFields, BasketConstants.STRIKE_PRICE);
    importColumns.optionTypeColumn = findColumn(columnFields, BasketConstants.OPTION_TYPE);
    
    return importColumns;
  }
  
  static List<List<String>> parseRowData(List<OEBasketAttributeDataID> headers,  List<String> fileDataLines)
  {
    // With no headers the count is 0 and rows keep their natural length.
    int headerCount = headers != null ? headers.size() : 0;
    
    List<List<String>> parsedDataRows = new ArrayList<List<String>>(fileDataLines.size());
    
    for (String fileLine : fileDataLines)
    {
      if (!isEmptyLine(fileLine))
      {
        List<String> rowData = parseRowData(headerCount, fileLine);
        // Rows that parse to nothing are dropped, so data row indexes can be fewer than the input
        // lines.
        if (rowData != null && !rowData.isEmpty())
        { 
          parsedDataRows.add(rowData);
        }
      }
    }
    return parsedDataRows;
  }
  
  
  /**
   * Splits a line into trimmed fields, removing the quotes around quoted fields.
   */
  
  static List<String> parseRowData(int headerCount, String fileLine)
  {
  	return parseRowData(headerCount, fileLine, true);
  }
  
  
  /**
   * The tokenizer returns the delimiters as tokens, so field boundaries can be rebuilt. Quoted
   * text is reassembled across commas and tabs: `"Smith, John",10` yields the tokens `"Smith`,
   * `,`, ` John"`, `,`, `10`, which become `Smith, John` and `10`.
   */
  public static List<String> parseRowData(int headerCount, String fileLine, boolean trim)
  {
    String delimitersNoQuote = ",\t";
    List<String> data = new ArrayList<String>();
    if (fileLine == null) return null;

    List<String> tokens = new ArrayList<String>();
    
    {
      StringTokenizer tokenizer = new StringTokenizer(fileLine, delimitersNoQuote, true);
      while (tokenizer.hasMoreTokens())
      {
        String token = tokenizer.nextToken();
        tokens.add(token);
      }
    }
    // The flag makes a delimiter add an empty field only when it follows another delimiter or
    // starts the line. So `,a` gives ["", a] and `a,,b` gives [a, "", b], while a trailing
    // delimiter adds nothing.
    boolean lastWasDelimiter = true;  // start here so a blank first field is still added.
    boolean inQuotes = false;
    String quotedString = "";
    for(String token : tokens)
    {
      String dataToAdd = null;
      boolean isDelim = isDelimiter(token, delimitersNoQuote);
      if (isDelim)
      {
        if (inQuotes)
        {
          // A delimiter inside quotes is part of the field text, not a boundary.
          quotedString = quotedString + token; 
        }
        else
        {
          if (lastWasDelimiter)
          {
            dataToAdd = ""; // empty field between two delimiters. 
          }
        }
        lastWasDelimiter = true;
        // keep going.
      }
      else
      {
        lastWasDelimiter = false;
        String trimmedToken = "";
        if (token != null)
        {
          trimmedToken = token.trim();
        }
        
        if (inQuotes)
        {
          // The quoted field ends at the first later token whose trimmed text ends with a quote.
          // If no such token follows, the gathered text is never added.
          if (trimmedToken.endsWith("\""))
          {
            inQuotes = false;
            quotedString = quotedString + token;
            dataToAdd = quotedString;
            quotedString = "";
          }
          else
          {
            quotedString = quotedString + token;  // keep appending the string.
          }          
        }
        else
        {
          if (trimmedToken.startsWith("\""))
          {
            inQuotes = true;
            quotedString = token; 

            // go ahead and make it the data string if it is terminated within this token.
            if (trimmedToken.endsWith("\""))
            {
              inQuotes = false;
              dataToAdd = quotedString;   
              quotedString = "";
            }
            
          }
          else // regular data
          {
            quotedString = "";
            dataToAdd = token;

          }
        }
      }
      
      if (dataToAdd != null)
      {
        // remove leading and ending quotes
        String tmp = dataToAdd.trim();
        // With trim, only the outer pair of quotes is removed. Without trim, every quote character
        // in the field is removed and surrounding spaces stay.
        if (tmp.length() > 1 && tmp.startsWith("\"") && tmp.endsWith("\""))
        {
        	if (trim)
        	{
        		dataToAdd = tmp.substring(1, tmp.length() - 1);  // remove the quotes
        	}
        	else
        	{
        		dataToAdd = dataToAdd.replace( "\"", "");
        	}
        }
        else
        {
        	if (trim)
        	{
        		dataToAdd = tmp;
        	}
        }
        data.add(dataToAdd);
      }
    }
    
    // A line made only of single delimiters can produce no fields and returns null, which callers
    // treat as no row.
    if (data.isEmpty()) return null;
    
    // Rows are forced to the header width: with three headers, `a` becomes [a, "", ""] and
    // `a,b,c,d` becomes [a, b, c]. This restores trailing empty fields that the delimiter handling
    // skips.
    if (headerCount > 0)
    {
      // make sure size of data matches
      while (data.size() < headerCount)
      {
        data.add("");
      }
      while (data.size() > headerCount)
      {
        int lastIndex = data.size()-1;
        data.remove(lastIndex);
      }
    }
    
    return data;    
  }
  

  /**
   * Uses a substring test on the delimiter string. For the single-character tokens the tokenizer
   * returns, this is a membership check, and null or empty input is never a delimiter.
   */
  static boolean isDelimiter(String inData, String delimiters)
  {
    if (delimiters == null || delimiters.isEmpty())
    {
      delimiters =  ",\t\"";  
    }
    

    boolean isDelimiter = false;

    if (inData != null && !inData.isEmpty())
    {
      int delimIndex = delimiters.indexOf(inData);
      if (delimIndex != -1)
      {
        isDelimiter = true;
      }
    }
    
    return isDelimiter;

  }
  
  
  /**
   * Returns the field itself, not a copy, so changes made by callers affect the alignment used by
   * parseFile.
   */
  ArrayList<SymbolData> getSubscribedSymbolDatas()
  {
  	return subscribedSymbolDatas;
  }

	
  private void printException(Exception ex)
  {
    StringOut.println("File Order Processing (FOP) - ");
    StringOut.printException(ex);
  }

  private static void printDebug(String text)
  {
    printDebug(text, false);
  }
  
  private static void printDebug(String text, boolean alwaysPrint)
  {
    // Prints when the debug level is at least 2, when DEBUG_FOP is set, or when the caller forces
    // it.
    if (OEDebug.debug >= 2 || DEBUG_FOP || alwaysPrint)
    {
      StringOut.println("File Order Processing (FOP) - " + text);
    }
  }
}
