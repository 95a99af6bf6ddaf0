/*
 * Replacement operator server: a stand-in for the operator's billing.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static operatorserver.Json.array;
import static operatorserver.Json.flag;
import static operatorserver.Json.number;
import static operatorserver.Json.object;
import static operatorserver.Json.ok;
import static operatorserver.Json.string;

/**
 * Bill history, bill details, bill file and resend, and payments. The account's bills ("bills": id,
 * date, due_by_date, amount, paid_amount) hold the closed cycles; the running cycle is the plan's
 * price, the subscribed general add-ons and the postponed charges ("charges"). Payments take the
 * card on file and are kept in "payments"; the credit cap ("credit_cap": limit) asks for payment
 * once the cycle's postponed charges reach it.
 */
final class Bills {
    /** Days after the bill day during which the closed cycle's bill is processed ("pending"). */
    private static final int PROCESSING_DAYS = 3;

    private final Accounts state;
    private final OperatorServer server;
    private final Usage usage;

    Bills(Accounts state, OperatorServer server, Usage usage) {
        this.state = state;
        this.server = server;
        this.usage = usage;
    }

    void routes(Endpoints e) {
        e.route("GET", "account/history/bills/get/", Endpoints.Auth.KEY_SIGN, this::billHistory);
        e.route("GET", "account/history/bills/details/", Endpoints.Auth.KEY_SIGN, this::billDetails);
        e.route("GET", "account/history/bills/download/{}/", Endpoints.Auth.KEY_SIGN, this::billDownload);
        e.route("POST", "account/history/bills/resend/", Endpoints.Auth.KEY_SIGN, this::billResend);
        e.route("POST", "account/history/bills/payment/set/", Endpoints.Auth.KEY_SIGN, this::paymentSet);
        e.route("GET", "account/my/profile/creditcard/update/", Endpoints.Auth.KEY_SIGN, this::cardForm);
        e.route("GET", "account/my/profile/creditcard/pay/", Endpoints.Auth.KEY, this::cardSet);
        e.route("GET", "account/my/profile/creditcard/result/", Endpoints.Auth.KEY, this::cardResult);
    }

    /** BillHistory: the running bill first, then the closed bills newest first, with the cycle's charges. */
    private JsonElement billHistory(Call call) throws ApiError {
        JsonObject account = call.account();
        JsonObject plan = usage.plan(account);
        int billDay = account.get("bill_day").getAsInt();
        long[] cycle = Endpoints.cycle(billDay);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);

        // "pending" is a closed cycle's bill while it is processed (bill_processing_duration days
        // after the bill day, before the bill is issued); the running cycle is in bills_info.
        long[] closedCycle = Endpoints.billCycle(cycle[0], billDay);
        if (System.currentTimeMillis() < cycle[0] + PROCESSING_DAYS * 86400000L
                && Json.find(array(account, "bills"), "date", Accounts.isoDate(cycle[0])) == null) {
            JsonObject pending = new JsonObject();
            pending.addProperty("id", "pending");
            pending.addProperty("type", "pending");
            pending.addProperty("label", "Bill of " + Accounts.isoDate(cycle[0]).substring(0, 7));
            pending.addProperty("date", Accounts.isoDate(cycle[0]));
            pending.add("price", state.price(runningTotal(account, plan, closedCycle)));
            pending.add("paid", state.price(capPaid(account, closedCycle)));
            pending.addProperty("show_price", true);
            pending.addProperty("bill_start_utc", Accounts.isoDate(closedCycle[0]));
            pending.addProperty("bill_end_utc", Accounts.isoDate(closedCycle[1] - 1));
            reply.add("pending", pending);
        }

        JsonArray bills = new JsonArray();
        double overpaid = 0.0;
        JsonArray closed = array(account, "bills");
        for (int i = closed.size() - 1; i >= 0; i--) {
            JsonObject bill = closed.get(i).getAsJsonObject();
            long[] billCycle = Endpoints.billCycle(Accounts.parseDate(string(bill, "date")), billDay);
            JsonObject item = new JsonObject();
            item.add("id", bill.get("id"));
            item.add("date", bill.get("date"));
            item.addProperty("type", "regular");
            item.addProperty("label", "Bill of " + string(bill, "date").substring(0, 7));
            item.add("price", state.price(number(bill, "amount")));
            item.add("paid", state.price(paidAmount(bill)));
            item.add("payNow", state.price(Math.max(0.0, number(bill, "amount") - paidAmount(bill))));
            item.addProperty("show_price", true);
            item.addProperty("view", true);
            item.addProperty("bill_start_utc", Accounts.isoDate(billCycle[0]));
            item.addProperty("bill_end_utc", Accounts.isoDate(billCycle[1] - 1));
            bills.add(item);
            overpaid += Math.max(0.0, paidAmount(bill) - number(bill, "amount"));
        }
        reply.add("bills", bills);
        reply.add("overpayment", state.price(overpaid));

        reply.add("one_time_charges", chargeGroup(array(account, "charges"), cycle, "One-time charges", "price"));
        reply.add("instant_charges", chargeGroup(array(account, "instant_charges"), cycle, "Paid by card", "paid"));

        JsonObject cap = object(account, "credit_cap");
        if (cap.has("limit")) {
            double outstanding = capOutstanding(account, cycle);
            JsonObject creditCap = new JsonObject();
            creditCap.addProperty("paymentRequired", outstanding > 0 && outstanding >= number(cap, "limit"));
            creditCap.add("outstandingAmount", state.price(outstanding));
            creditCap.add("paymentAmount", state.price(outstanding));
            creditCap.add("paidAmount", state.price(capPaid(account, cycle)));
            reply.add("creditCap", creditCap);
        }

        JsonObject info = new JsonObject();
        JsonObject period = new JsonObject();
        period.addProperty("start_date", Accounts.isoDate(cycle[0]));
        period.addProperty("end_date", Accounts.isoDate(cycle[1] - 1));
        info.add("current_billing_cycle", period);
        JsonObject basic = new JsonObject();
        basic.add("price", state.price(plan.get("price").getAsDouble()));
        info.add("current_basic_bill", basic);
        info.add("current_extra", object(account, "addons").get("extra"));
        info.addProperty("activated_date", closed.size() > 0
                ? string(closed.get(0).getAsJsonObject(), "date") : Accounts.isoDate(cycle[0]));
        info.addProperty("bill_processing_duration", PROCESSING_DAYS);
        info.addProperty("current_date", Accounts.isoDate(System.currentTimeMillis()));
        info.addProperty("first_bill", closed.size() == 0);
        info.addProperty("bills_info_description", "Your bill is issued on day " + billDay + " of each month.");
        info.addProperty("disclaimer_text", "Charges of the current cycle may change until the bill is issued.");
        reply.add("bills_info", info);
        return reply;
    }

    /**
     * BillDetails: the breakdown of the cycle that ends at end_date (the running one when it is
     * missing or not before today): plan, bonuses, add-ons, boosts and pay-as-you-use.
     */
    private JsonElement billDetails(Call call) throws ApiError {
        JsonObject account = call.account();
        JsonObject plan = usage.plan(account);
        int billDay = account.get("bill_day").getAsInt();
        long[] cycle = Endpoints.cycle(billDay);
        long end = Accounts.parseDate(call.param("end_date"));
        if (end > 0 && end < cycle[0]) {
            cycle = null;
            for (JsonElement element : array(account, "bills")) {
                long[] billCycle = Endpoints.billCycle(Accounts.parseDate(string(element.getAsJsonObject(), "date")), billDay);
                if (end >= billCycle[0] && end <= billCycle[1]) {
                    cycle = billCycle;
                }
            }
            if (cycle == null) {
                throw new ApiError(400, 1001, "no bill ends at " + call.param("end_date"));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);

        JsonObject basic = new JsonObject();
        basic.add("data", Json.amount(plan.get("data_gb").getAsInt(), "gigabyte"));
        basic.add("calls", Json.amount(plan.get("calls_minutes").getAsInt(), "minutes"));
        basic.add("sms", Json.amount(plan.get("sms").getAsInt(), "sms"));
        basic.add("total_price", state.price(plan.get("price").getAsDouble()));
        reply.add("basic", basic);

        JsonArray bonus = new JsonArray();
        for (JsonElement element : array(object(account, "bonuses"), "history")) {
            JsonObject item = element.getAsJsonObject();
            long date = Accounts.parseDate(string(item, "added_date"));
            if (date >= cycle[0] && date < cycle[1]) {
                JsonObject line = new JsonObject();
                line.addProperty("title", string(item, "title"));
                line.add("value", item.get("product_kb"));
                line.addProperty("unit", "kilobyte");
                bonus.add(line);
            }
        }
        reply.add("bonus", bonus);

        JsonArray general = new JsonArray();
        double generalTotal = 0.0;
        for (JsonElement element : array(object(account, "addons"), "general")) {
            JsonObject addon = element.getAsJsonObject();
            if (Accounts.parseDate(string(addon, "start_date")) < cycle[1]) {
                JsonObject line = new JsonObject();
                line.add("title", addon.get("title"));
                line.add("price", addon.get("price"));
                line.add("date", addon.get("start_date"));
                general.add(line);
                generalTotal += number(addon.getAsJsonObject("price"), "value");
            }
        }
        JsonObject plus = new JsonObject();
        plus.add("general", general);
        plus.add("total_price", state.price(generalTotal));
        reply.add("plus", plus);

        JsonArray boosts = new JsonArray();
        double boostTotal = 0.0;
        for (JsonElement element : array(object(account, "addons"), "topup")) {
            JsonObject boost = element.getAsJsonObject();
            long date = Accounts.parseDate(string(boost, "date"));
            if (date >= cycle[0] && date < cycle[1]) {
                JsonObject line = new JsonObject();
                line.addProperty("title", string(boost, "value") + " " + string(boost, "unit") + " boost");
                line.add("value", boost.get("value"));
                line.add("unit", boost.get("unit"));
                line.add("date", boost.get("date"));
                line.add("price", boost.get("price"));
                boosts.add(line);
                boostTotal += number(boost.getAsJsonObject("price"), "value");
            }
        }
        JsonObject boost = new JsonObject();
        boost.add("boost_list", boosts);
        boost.add("total_price", state.price(boostTotal));
        reply.add("boost", boost);

        JsonObject payAsUse = new JsonObject();
        double payTotal = 0.0;
        for (String category : new String[] {"local", "roaming", "idd"}) {
            double total = 0.0;
            for (JsonElement element : array(account, "usage_records")) {
                JsonObject record = element.getAsJsonObject();
                long date = Accounts.parseDate(string(record, "date"));
                if (string(record, "category").equals(category) && date >= cycle[0] && date < cycle[1]) {
                    total += number(record, "price");
                }
            }
            JsonObject part = new JsonObject();
            part.add("total_price", state.price(total));
            payAsUse.add(category, part);
            payTotal += total;
        }
        payAsUse.add("total_price", state.price(payTotal));
        reply.add("pay_as_use", payAsUse);
        return reply;
    }

    /** BillDownload: the bill's file in base64, a one-page PDF made from the bill. */
    private JsonElement billDownload(Call call) throws ApiError {
        JsonObject bill = bill(call.account(), call.pathArgs.get(0));
        byte[] pdf = pdf("Bill " + string(bill, "id"), "Date: " + string(bill, "date").substring(0, 10),
                "Amount: " + state.operator.get("currency").getAsString() + String.format("%.2f", number(bill, "amount")),
                "Paid: " + state.operator.get("currency").getAsString() + String.format("%.2f", paidAmount(bill)),
                "Due by: " + string(bill, "due_by_date").substring(0, 10));
        JsonObject file = new JsonObject();
        file.add("id", bill.get("id"));
        file.addProperty("file_format", "base64");
        file.addProperty("file", Base64.getEncoder().encodeToString(pdf));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("billing_file", file);
        return reply;
    }

    /** BillResendApi: mails the bill (written to the log) to the account's e-mail address. */
    private JsonElement billResend(Call call) throws ApiError {
        JsonObject bill = bill(call.account(), call.required("id"));
        String email = string(Endpoints.profile(call.account()), "email");
        if (email.isEmpty()) {
            throw new ApiError(400, 1001, "no e-mail address on the account");
        }
        server.log("bill " + string(bill, "id") + " of " + call.param("date") + " sent to " + email);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "Your bill has been sent to " + email + ".");
        return reply;
    }

    /**
     * BillPaymentSet and PaymentCreditCapApi (one path): with creditCap=true the cycle's
     * outstanding postponed charges are paid; otherwise amount is paid towards the bill invoiceId.
     * Both take the card on file.
     */
    private JsonElement paymentSet(Call call) throws ApiError {
        JsonObject account = call.account();
        JsonObject card = Accounts.card(account);
        long[] cycle = Endpoints.cycle(account.get("bill_day").getAsInt());
        JsonObject payment = new JsonObject();
        if ("true".equals(call.param("creditCap"))) {
            double outstanding = capOutstanding(account, cycle);
            if (outstanding <= 0) {
                throw new ApiError(400, 1001, "nothing outstanding under the credit cap");
            }
            for (JsonElement element : array(account, "charges")) {
                element.getAsJsonObject().addProperty("paid_early", true);
            }
            payment.addProperty("kind", "credit_cap");
            payment.addProperty("amount", outstanding);
        } else {
            JsonObject bill = bill(account, call.required("invoiceId"));
            double amount = call.number("amount");
            double due = number(bill, "amount") - paidAmount(bill);
            if (amount <= 0 || amount > due + 0.005) {
                throw new ApiError(400, 1001, "amount " + amount + " is not between 0 and the " + due + " due");
            }
            bill.addProperty("paid_amount", paidAmount(bill) + amount);
            bill.addProperty("paid", paidAmount(bill) >= number(bill, "amount") - 0.005);
            payment.add("invoice", bill.get("id"));
            payment.addProperty("kind", "bill");
            payment.addProperty("amount", amount);
        }
        payment.add("card", card.get("last_four_digits"));
        payment.addProperty("date", Accounts.isoDate(System.currentTimeMillis()));
        array(account, "payments").add(payment);
        // No money moves in this stub: the card on file is only looked up, and the payment is
        // recorded in "payments" and written to the log. A real payment endpoint would charge the
        // card.
        server.log("card ending " + string(card, "last_four_digits") + " charged " + payment.get("amount"));
        return ok();
    }

    /**
     * CreditCardUpdateApi (the page the app's WebView loads): a plain card form. It is sent to the
     * payment gateway's host (checkout.wirecard.com, whose pages the app reads the returnurl from),
     * which this server stands in for; the returnurl gives the result of this update ("ref").
     */
    private JsonElement cardForm(Call call) {
        JsonArray updates = array(call.account(), "card_updates");
        JsonObject update = new JsonObject();
        update.addProperty("ref", String.valueOf(updates.size() + 1));
        update.addProperty("status", "pending");
        update.addProperty("amount", call.param("amount").isEmpty() ? 0.0 : Double.parseDouble(call.param("amount")));
        updates.add(update);
        String base = state.operator.get("public_url").getAsString() + "api/v3/account/my/profile/creditcard/";
        String returnUrl = base + "result/" + call.session.userKey + "/?ref=" + string(update, "ref");
        return new JsonPrimitive("<html><head><title>Card details</title></head><body><form method=\"get\" action=\""
                + base.replaceFirst("//[^:/]+", "//checkout.wirecard.com") + "pay/" + call.session.userKey + "/\">"
                + "<input type=\"hidden\" name=\"ref\" value=\"" + string(update, "ref") + "\">"
                + "<input type=\"hidden\" name=\"returnurl\" value=\"" + returnUrl + "\">"
                + "<p>Card number <input name=\"card_number\"></p><p>Expiry (MM/YY) <input name=\"expiry\"></p>"
                + "<input type=\"submit\" value=\"Save card\"></form></body></html>");
    }

    /**
     * The gateway's transaction: a valid card number (13 to 19 digits, Luhn check) and an expiry
     * not passed put the card on the account; the result is kept under the form's ref. The page
     * ("Transaction status") then goes on to the returnurl.
     */
    private JsonElement cardSet(Call call) throws ApiError {
        JsonObject update = Json.find(array(call.account(), "card_updates"), "ref", call.required("ref"));
        if (update == null) {
            throw new ApiError(400, 1001, "no card update " + call.param("ref"));
        }
        String number = call.param("card_number").replace(" ", "");
        String expiry = call.param("expiry");
        String error = null;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = Character.digit(number.charAt(number.length() - 1 - i), 10);
            sum += i % 2 == 0 ? digit : digit * 2 % 10 + digit * 2 / 10;
        }
        if (!number.matches("\\d{13,19}") || sum % 10 != 0) {
            error = "TRANSACTION FAILED - The card number is not valid.";
        } else if (!expiry.matches("(0[1-9]|1[0-2])/\\d\\d") || java.time.YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)),
                Integer.parseInt(expiry.substring(0, 2))).isBefore(java.time.YearMonth.now())) {
            error = "TRANSACTION FAILED - The card has expired.";
        }
        if (error == null) {
            JsonObject card = new JsonObject();
            // The card type is guessed from the first digit alone, so any number that does not
            // start with 4 or 5 is labelled American Express. Real American Express numbers start
            // with 34 or 37.
            card.addProperty("paytype", number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "American Express");
            card.addProperty("last_four_digits", number.substring(number.length() - 4));
            // The bank name is a fixed value here, whatever card number is entered.
            card.addProperty("bank_name", "Example Bank");
            Endpoints.profile(call.account()).add("credit_card", card);
            update.addProperty("status", "updated_elitecore");
            update.add("paytype", card.get("paytype"));
            update.add("tm_cc_last4_digit", card.get("last_four_digits"));
            server.log("card ending " + string(card, "last_four_digits") + " put on file");
        } else {
            update.addProperty("status", "failed");
            update.addProperty("tm_error_message", error);
        }
        return new JsonPrimitive("<html><head><title>Transaction status</title><meta http-equiv=\"refresh\" content=\"0;url="
                + call.param("returnurl") + "\"></head><body>" + string(update, "status") + "</body></html>");
    }

    /** PaymentResultApi (the returnurl the app catches): the result of the card update under ref. */
    private JsonElement cardResult(Call call) throws ApiError {
        JsonObject update = Json.find(array(call.account(), "card_updates"), "ref", call.required("ref"));
        if (update == null) {
            throw new ApiError(400, 1001, "no card update " + call.param("ref"));
        }
        JsonObject reply = update.deepCopy();
        reply.addProperty("code", 0);
        return reply;
    }

    // ---- Helpers ----

    private static JsonObject bill(JsonObject account, String id) throws ApiError {
        JsonObject bill = Json.find(array(account, "bills"), "id", id);
        if (bill == null) {
            throw new ApiError(400, 1001, "no bill " + id);
        }
        return bill;
    }

    /** What was paid towards a bill; a seeded bill marked paid without an amount counts as paid in full. */
    static double paidAmount(JsonObject bill) {
        if (bill.has("paid_amount")) {
            return number(bill, "paid_amount");
        }
        return flag(bill, "paid") ? number(bill, "amount") : 0.0;
    }

    /** A cycle's bill: plan price, subscribed general add-ons and the cycle's postponed charges. */
    private double runningTotal(JsonObject account, JsonObject plan, long[] cycle) {
        double total = plan.get("price").getAsDouble();
        for (JsonElement element : array(object(account, "addons"), "general")) {
            total += number(element.getAsJsonObject().getAsJsonObject("price"), "value");
        }
        for (JsonObject charge : inCycle(array(account, "charges"), cycle)) {
            total += number(charge, "amount");
        }
        return total;
    }

    private static double capOutstanding(JsonObject account, long[] cycle) {
        double total = 0.0;
        for (JsonObject charge : inCycle(array(account, "charges"), cycle)) {
            if (!flag(charge, "paid_early")) {
                total += number(charge, "amount");
            }
        }
        return total;
    }

    private static double capPaid(JsonObject account, long[] cycle) {
        double total = 0.0;
        for (JsonElement element : array(account, "payments")) {
            JsonObject payment = element.getAsJsonObject();
            long date = Accounts.parseDate(string(payment, "date"));
            if ("credit_cap".equals(string(payment, "kind")) && date >= cycle[0] && date < cycle[1]) {
                total += number(payment, "amount");
            }
        }
        return total;
    }

    private JsonObject chargeGroup(JsonArray charges, long[] cycle, String label, String priceKey) {
        JsonArray list = new JsonArray();
        double total = 0.0;
        for (JsonObject charge : inCycle(charges, cycle)) {
            JsonObject item = new JsonObject();
            item.add("id", charge.get("id"));
            item.add("label", charge.get("label"));
            item.add("date", charge.get("date"));
            item.add(priceKey, state.price(number(charge, "amount")));
            list.add(item);
            total += number(charge, "amount");
        }
        JsonObject group = new JsonObject();
        group.add("paid", state.price(total));
        group.addProperty("label", label);
        group.add("list", list);
        return group;
    }

    private static List<JsonObject> inCycle(JsonArray charges, long[] cycle) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : charges) {
            long date = Accounts.parseDate(string(element.getAsJsonObject(), "date"));
            if (date >= cycle[0] && date < cycle[1]) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    /** A one-page PDF holding the lines in Helvetica. */
    private static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 760 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("(", "[").replace(")", "]")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
