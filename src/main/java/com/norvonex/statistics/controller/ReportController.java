/*
 * Serves report data over HTTP. Most routes turn the query string into a filter object through
 * RequestHelper, ask the shared DAO for the matching rows, and either return them as a JSON array
 * or stream them as a CSV attachment. Routes come in pairs per report (dealer media, roulette
 * series, dice series, daily and monthly dice periods, BJ series) that run the same query and
 * differ only in output. The cash closing route instead fills fixed cells of a bundled Excel
 * template with counts and header values, recalculates its formulas and sends the workbook as an
 * .xlsx download.
 */
package com.norvonex.statistics.controller;

import com.google.gson.Gson;
import com.norvonex.statistics.dao.DAO;
import com.norvonex.statistics.filter.impl.BJDealFilter;
import com.norvonex.statistics.filter.impl.CashClosingFilter;
import com.norvonex.statistics.filter.impl.DealerMediaFilter;
import com.norvonex.statistics.filter.impl.DiceFilter;
import com.norvonex.statistics.filter.impl.SpinFilter;
import com.norvonex.statistics.model.BJSeries;
import com.norvonex.statistics.model.CashClosing;
import com.norvonex.statistics.model.CashClosingReport;
import com.norvonex.statistics.model.DealerMedia;
import com.norvonex.statistics.model.DicePeriod;
import com.norvonex.statistics.model.DiceSeries;
import com.norvonex.statistics.model.RouletteSeries;
import com.norvonex.statistics.util.CSVHelper;
import com.norvonex.statistics.util.RequestHelper;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import spark.Request;
import spark.Response;
import spark.Route;
import spark.Spark;

public class ReportController {

	/**
	 * Data access shared by every route. The route lambdas read this field through this when a
	 * request arrives, not when they are created, so it being assigned after the field
	 * initializers run does not matter.
	 */
	DAO dao;

	public ReportController (DAO dao) {
		this.dao = dao;
	}

	/**
	 * Returns the filtered dealer media rows as a JSON array string, which Spark writes as the
	 * response body.
	 */
	public Route serveDealerMediaReport = (Request request, Response response) -> {

		DealerMediaFilter filter = RequestHelper.convert(request.queryString(), DealerMediaFilter.class);

		List<DealerMedia> dealerMediaReport = dao.getDealerMediaReport(filter);
		
	    Gson gson = new Gson();
	    return gson.toJson(dealerMediaReport);
    };
    
	/**
	 * Runs the same query as serveDealerMediaReport but sends the rows as a CSV attachment written
	 * straight to the servlet output stream.
	 */
	public Route serveDealerMediaReportDownload = (Request request, Response response) -> {

		DealerMediaFilter filter = RequestHelper.convert(request.queryString(), DealerMediaFilter.class);
		
		List<DealerMedia> dealerMediaReport = dao.getDealerMediaReport(filter);
		
		CSVHelper<DealerMedia> csvHelper = new CSVHelper<>();
		String csv = csvHelper.getCSV(dealerMediaReport);
		
		String filename = "Dealer Media Report";
		// The filter adds its own suffix to the name. With no filter the name is just the title,
		// giving Dealer Media Report.csv.
		if (filter != null)
			filename += filter.toCSVFileName();
		filename += ".csv";

		// Type, disposition and status are set before any body bytes are written, because writing
		// commits the response and later header changes would no longer reach the client.
		response.type("text/csv");
		response.header("Content-Disposition", "attachment;filename=" + filename);
		response.status(200);

		HttpServletResponse raw = response.raw();
		// getBytes uses the platform default charset, so how non-ASCII text in the CSV is encoded
		// depends on how the JVM is configured.
		raw.getOutputStream().write(csv.getBytes());
		raw.getOutputStream().flush();
		raw.getOutputStream().close();

		return response.raw();
    };
	
	/**
	 * Same JSON pattern as the dealer media report, filtered by a SpinFilter.
	 */
	public Route serveRouletteSeriesReport = (Request request, Response response) -> {

		SpinFilter filter = RequestHelper.convert(request.queryString(), SpinFilter.class);

		List<RouletteSeries> rouletteSeriesReport = dao.getRouletteSeriesReport(filter);

	    Gson gson = new Gson();
	    return gson.toJson(rouletteSeriesReport);
    };
    
	/**
	 * CSV download of the roulette series rows, built the same way as the dealer media download.
	 */
	public Route serveRouletteSeriesReportDownload = (Request request, Response response) -> {

		SpinFilter filter = RequestHelper.convert(request.queryString(), SpinFilter.class);

		List<RouletteSeries> rouletteSeriesReport = dao.getRouletteSeriesReport(filter);

		CSVHelper<RouletteSeries> csvHelper = new CSVHelper<>();
		String csv = csvHelper.getCSV(rouletteSeriesReport);
		
		String filename = "Roulette Series Report";
		if (filter != null)
			filename += filter.toCSVFileName();
		filename += ".csv";

		response.type("text/csv");
		response.header("Content-Disposition", "attachment;filename=" + filename);
		response.status(200);

		HttpServletResponse raw = response.raw();
		raw.getOutputStream().write(csv.getBytes());
		raw.getOutputStream().flush();
		raw.getOutputStream().close();

		return response.raw();
    };
    
	/**
	 * Dice series rows as JSON. The matching download titles its file Banca Francesa.
	 */
	public Route serveDiceSeriesReport = (Request request, Response response) -> {

		DiceFilter filter = RequestHelper.convert(request.queryString(), DiceFilter.class);
		
		List<DiceSeries> diceSeriesReport = dao.getDiceSeriesReport(filter);
		
	    Gson gson = new Gson();
	    return gson.toJson(diceSeriesReport);
    };

	public Route serveDiceSeriesReportDownload = (Request request, Response response) -> {

		DiceFilter filter = RequestHelper.convert(request.queryString(), DiceFilter.class);
		
		List<DiceSeries> diceSeriesReport = dao.getDiceSeriesReport(filter);
		
		CSVHelper<DiceSeries> csvHelper = new CSVHelper<>();
		String csv = csvHelper.getCSV(diceSeriesReport);
		
		String filename = "Banca Francesa Series Report";
		if (filter != null)
			filename += filter.toCSVFileName();
		filename += ".csv";

		response.type("text/csv");
		response.header("Content-Disposition", "attachment;filename=" + filename);
		response.status(200);

		HttpServletResponse raw = response.raw();
		raw.getOutputStream().write(csv.getBytes());
		raw.getOutputStream().flush();
		raw.getOutputStream().close();

		return response.raw();
    };
    
	public Route serveDiceDailyPeriodReport = (Request request, Response response) -> {

		DiceFilter filter = RequestHelper.convert(request.queryString(), DiceFilter.class);
		
		// The true flag is the only difference from serveDiceMonthlyPeriodReport, which calls the
		// same DAO method with false.
		List<DicePeriod> dicePeriodReport = dao.getDicePeriodReport(filter, true);
		
	    Gson gson = new Gson();
	    return gson.toJson(dicePeriodReport);
    };

	public Route serveDiceDailyPeriodReportDownload = (Request request, Response response) -> {
		DiceFilter filter = RequestHelper.convert(request.queryString(), DiceFilter.class);
		
		List<DicePeriod> dicePeriodReport = dao.getDicePeriodReport(filter, true);
		
		CSVHelper<DicePeriod> csvHelper = new CSVHelper<>();
		String csv = csvHelper.getCSV(dicePeriodReport);
		
		String filename = "Banca Francesa Daily Period Report";
		if (filter != null)
			filename += filter.toCSVFileName();
		filename += ".csv";

		response.type("text/csv");
		response.header("Content-Disposition", "attachment;filename=" + filename);
		response.status(200);

		HttpServletResponse raw = response.raw();
		raw.getOutputStream().write(csv.getBytes());
		raw.getOutputStream().flush();
		raw.getOutputStream().close();

		return response.raw();
    };

	public Route serveDiceMonthlyPeriodReport = (Request request, Response response) -> {

		DiceFilter filter = RequestHelper.convert(request.queryString(), DiceFilter.class);
		
		// Passing false here is what separates the monthly route from the daily one.
		List<DicePeriod> dicePeriodReport = dao.getDicePeriodReport(filter, false);
		Gson gson = new Gson();
	    return gson.toJson(dicePeriodReport);
    };

	public Route serveDiceMonthlyPeriodReportDownload = (Request request, Response response) -> {

		DiceFilter filter = RequestHelper.convert(request.queryString(), DiceFilter.class);
		
		List<DicePeriod> dicePeriodReport = dao.getDicePeriodReport(filter, false);
		
		CSVHelper<DicePeriod> csvHelper = new CSVHelper<>();
		String csv = csvHelper.getCSV(dicePeriodReport);
		
		String filename = "Banca Francesa Monthly Period Report";
		if (filter != null)
			filename += filter.toCSVFileName();
		filename += ".csv";

		response.type("text/csv");
		response.header("Content-Disposition", "attachment;filename=" + filename);
		response.status(200);

		HttpServletResponse raw = response.raw();
		raw.getOutputStream().write(csv.getBytes());
		raw.getOutputStream().flush();
		raw.getOutputStream().close();

		return response.raw();
    };
    
	/**
	 * BJ series rows as JSON, filtered by a BJDealFilter.
	 */
	public Route serveBJSeriesReport = (Request request, Response response) -> {

		BJDealFilter filter = RequestHelper.convert(request.queryString(), BJDealFilter.class);
		
		List<BJSeries> bjSeriesReport = dao.getBJSeriesReport(filter);
		
	    Gson gson = new Gson();
	    return gson.toJson(bjSeriesReport);
    };

	public Route serveBJSeriesReportDownload = (Request request, Response response) -> {

		BJDealFilter filter = RequestHelper.convert(request.queryString(), BJDealFilter.class);
		
		List<BJSeries> bjSeriesReport = dao.getBJSeriesReport(filter);
		
		CSVHelper<BJSeries> csvHelper = new CSVHelper<>();
		String csv = csvHelper.getCSV(bjSeriesReport);
		
		String filename = "BJ Series Report";
		if (filter != null)
			filename += filter.toCSVFileName();

		filename += ".csv";

		response.type("text/csv");
		response.header("Content-Disposition", "attachment;filename=" + filename);
		response.status(200);

		HttpServletResponse raw = response.raw();
		raw.getOutputStream().write(csv.getBytes());
		raw.getOutputStream().flush();
		raw.getOutputStream().close();

		return response.raw();
    };
	
	/**
	 * Builds a cash closing spreadsheet for one table and date. The DAO result is wrapped in
	 * CashClosingReport, written into the Report sheet of the bundled template, and the workbook
	 * is buffered in memory and sent as an attachment.
	 */
	public Route serveCashClosingReportDownload = (Request request, Response response) -> {

		CashClosingFilter filter = RequestHelper.convert(request.queryString(), CashClosingFilter.class);
		
		CashClosing cashClosing = dao.getCashClosing(filter);
		
		CashClosingReport cashClosingReport = new CashClosingReport(cashClosing);
		
		// The name is fecho_banca_ followed by the date as given in the query, an underscore, the
		// table and .xlsx.
		String filename = "fecho_banca_" + filter.getDate() + "_" + filter.getTable() + ".xlsx";

		// The template is read from the classpath root on every request, so each download starts
		// from an unmodified copy and edits never reach the bundled file.
		XSSFWorkbook wb = new XSSFWorkbook(Spark.class.getResourceAsStream("/templates/cashclosing_report_template.xlsx"));
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
        XSSFSheet sheet1 = wb.getSheet("Report");
        
        XSSFRow row;
        XSSFCell cell;

        // Zero-based rows 10 to 27 hold one line per data entry, with the start count in column 3
        // and the end count in column 5. getData must therefore have at least 18 entries. The
        // template must also define these rows and cells, since POI's getRow and getCell return
        // null for ones it lacks.
        for (int i = 0; i < 18; i++) {
	        row = sheet1.getRow(10 + i);
	        
	        cell = row.getCell(3);
	        cell.setCellValue(cashClosingReport.getData().get(i).getStartCnt());
	
	        cell = row.getCell(5);
	        cell.setCellValue(cashClosingReport.getData().get(i).getEndCnt());
        }
        
        // The reference count sits on its own in row 30, column 5.
        row = sheet1.getRow(30);

        cell = row.getCell(5);
        cell.setCellValue(cashClosingReport.getRefCnt());

        // Formulas are evaluated only after every count is written. This way the cached results
        // saved in the file reflect the new numbers rather than the template's old ones.
        XSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
        
        // Header, date and dealer name go into column 2 of rows 4, 5 and 6.
        row = sheet1.getRow(4);

        cell = row.getCell(2);
        cell.setCellValue(cashClosingReport.getHeader());

        row = sheet1.getRow(5);

        cell = row.getCell(2);
        // yyyyMMdd -> yyyy-MM-dd
        String date = filter.getDate();
        // Inserting at index 4 makes the string one character longer. The second step therefore
        // counts from the end, so the dash lands before the last two characters whatever the new
        // length is.
        date = date.substring(0, 4) + '-' + date.substring(4);
        date = date.substring(0, date.length() - 2) + '-' + date.substring(date.length() - 2);
        cell.setCellValue(date);

        row = sheet1.getRow(6);

        cell = row.getCell(2);
        // The dealer comes from the session attached to the report, and the cell gets first and
        // last name separated by one space.
        cell.setCellValue(cashClosingReport.getSession().getDealer().getFirstName() + " " + cashClosingReport.getSession().getDealer().getLastName());

        // The whole workbook is written to memory before any bytes go to the client, and the
        // buffer is then copied to the raw output stream.
        wb.write(out);
		
		out.close();
		
		// This is the standard MIME type for .xlsx files.
		response.type("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		response.header("Content-Disposition", "attachment;filename=" + filename);
		response.status(200);

		HttpServletResponse raw = response.raw();
		raw.getOutputStream().write(out.toByteArray());
		raw.getOutputStream().flush();
		raw.getOutputStream().close();

		return response.raw();
    };

}
