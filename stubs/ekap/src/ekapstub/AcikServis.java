// Stand-in for the EKAP MobilCihazBilgiServisi (plain REST): every endpoint the app calls, computed from veri.json.
package ekapstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

import static ekapstub.EkapSunucu.*;

class AcikServis extends EkapSunucu.Servis {
    private static final String[] TIPLER = {"", "Mal", "Yapım", "Hizmet", "Danışmanlık"};
    private String captcha;

    synchronized Yanit cevap(HttpExchange ex, String[] s, String govde) throws Exception {
        JSONObject g = govde.isEmpty() ? new JSONObject() : new JSONObject(govde);
        if (m(s, "GetirCaptcha")) {
            captcha = String.format("%05d", new Random().nextInt(100000));
            return json(bool(true, captcha, "", 0));
        }
        if (m(s, "GetirCaptcha", "Sonuc", "*")) {
            boolean ok = s[2].equals(captcha);
            if (ok) captcha = null;
            return json(bool(ok, ok ? "Güvenlik kodu doğrulandı." : "Güvenlik kodu hatalı.", "", 0));
        }
        if (m(s, "CheckClientVersion")) {
            String q = "&" + ex.getRequestURI().getQuery() + "&", v = veri.getString("Versiyon");
            boolean ok = q.contains("&Version=" + v + "&") && q.contains("&Platform=AndroidApp&");
            return json(bool(ok, ok ? "Uygulamanız güncel." : "Uygulamanın " + v + " sürümü yayımlanmıştır.", "", 0));
        }
        JSONObject t = null;
        for (int i = 0; i + 1 < s.length && t == null; i++)
            if (s[i].matches("\\d{4}") && s[i + 1].matches("\\d+")) t = ihale(s[i] + "/" + s[i + 1]);
        if (m(s, "SonucIlanlari", "*", "*", "*", "*"))
            return t == null ? YOK : json(sayfa(ilanlar(t, "Sonuc"), Integer.parseInt(s[3]), Integer.parseInt(s[4]) - 1));
        if (m(s, "SonucIlanlariSayisi", "*", "*"))
            return t == null ? YOK : json(new JSONObject().put("SonucIlaniSayisi", ilanlar(t, "Sonuc").size()));
        if (m(s, "IhaleV2", "*", "*"))
            return t == null ? YOK : json(ihaleBilgisi(t));
        if (m(s, "IhaleArama"))
            return json(new JSONArray(ara(g)));
        if (m(s, "TeknikSartname", "*", "*")) {
            if (t == null) return YOK;
            JSONArray a = new JSONArray();
            for (JSONObject d : liste(t.getJSONArray("TeknikSartnameler")))
                a.put(new JSONObject().put("DosyaAdi", "{" + t.getString("IKN").replace("/", "_") + "}_{" + d.getLong("DosyaId") + "}_{" + t.getString("IhaleTarihi").substring(0, 10) + "}_" + d.getString("Ad"))
                        .put("DosyaId", d.getLong("DosyaId")).put("Boyut", teknik(t, d).length));
            return json(a);
        }
        if (m(s, "Dosya", "Stream", "*", "*", "*")) {
            JSONObject d = t == null ? null : bul(liste(t.getJSONArray("TeknikSartnameler")), "DosyaId", s[4]);
            return d == null ? YOK : dosya("application/pdf", teknik(t, d));
        }
        if (m(s, "*", "*", "IhaleDokumanListe")) {
            if (t == null) return YOK;
            JSONArray a = new JSONArray();
            for (JSONObject d : liste(t.getJSONArray("Dokumanlar")))
                a.put(new JSONObject().put("Id", d.getString("Id")).put("Aciklama", d.getString("Aciklama")).put("Tarih", d.getString("Tarih"))
                        .put("DosyaAdi", dokumanAdi(t, d)).put("Boyut", d.has("Boyut") ? d.getLong("Boyut") : dokuman(t, d).length));
            return json(new JSONObject().put("Sonuc", bool(a.length() > 0, a.length() > 0 ? "" : "İhale dokümanı bulunmamaktadır.", "", 0)).put("Dokumanlar", a));
        }
        if (m(s, "*", "*", "*", "Stream", "IhaleDokuman")) {
            JSONObject d = t == null ? null : bul(liste(t.getJSONArray("Dokumanlar")), "Id", s[2]);
            return d == null ? YOK : dosya("application/pdf", dokuman(t, d));
        }
        if (m(s, "IdariSartnameIndirilebilirMi", "*", "*")) {
            boolean ok = t != null && !ilanlar(t, "Ihale").isEmpty() && bul(liste(t.getJSONArray("Dokumanlar")), "Aciklama", "İdari Şartname") != null;
            return json(bool(ok, ok ? "" : "İdari şartname bulunmamaktadır.", ok ? s[1] + "_" + s[2] + "_IdariSartname.html" : "", 0));
        }
        if (m(s, "IdariSartname", "Stream", "*", "*")) {
            if (t == null) return YOK;
            String h = "<html><head><meta charset=\"ISO-8859-9\"></head><body><h3>" + t.getString("IKN") + " " + t.getString("IhaleAdi") + " - İdari Şartname</h3><p>İdare: "
                    + t.getString("IdareAdi") + "</p><p>Usul: " + t.getString("IhaleKapsamTurUsul") + "</p><p>İhale tarihi ve yeri: " + t.getString("IhaleTarihi") + ", " + t.getString("IhaleYer")
                    + "</p><p>İşin yapılacağı yer: " + t.getString("IsinYeri") + "</p><p>Kalemler: " + String.join(", ", liste2(t.getJSONArray("Kalemler"))) + "</p></body></html>";
            return dosya("text/html; charset=ISO-8859-9", h.getBytes(Charset.forName("ISO-8859-9")));
        }
        if (m(s, "KamuIhaleBultenleriVeSonuclari")) {
            JSONArray a = new JSONArray();
            for (JSONObject b : liste("Bultenler"))
                a.put(new JSONObject().put("BultenDosyaAdi", bultenAdi(b) + ".zip").put("IhaleTipi", b.getInt("IhaleTipi")).put("SonucMu", b.getBoolean("SonucMu"))
                        .put("Boyut", bulten(b).length).put("BultenTarihi", b.getString("BultenTarihi")));
            return json(a);
        }
        if (m(s, "*", "*", "BultenVeSonuc", "Stream")) {
            for (JSONObject b : liste("Bultenler"))
                if (s[0].equals(b.getString("IhaleTipi")) && s[1].equals(b.getBoolean("SonucMu") ? "1" : "0")) return dosya("application/zip", bulten(b));
            return YOK;
        }
        if (m(s, "SinirDegerler")) {
            JSONObject d = new JSONObject(veri.getJSONObject("SinirDegerler").toString());
            return json(d.put("Sonuc", bool(true, d.remove("Yil") + " yılı eşik değerleri ve parasal limitler", "", 0)));
        }
        if (m(s, "SonYilinKurulTutanakTarihleri")) {
            TreeSet<String> gunler = new TreeSet<>(Collections.reverseOrder());
            for (JSONObject k : liste("KurulKararlari")) gunler.add(k.getString("ToplantiTarihi"));
            JSONArray a = new JSONArray();
            for (String gun : gunler)
                if (gun.startsWith(gunler.first().substring(0, 4))) a.put(new JSONObject().put("Tarih", gun).put("FormatliTarih", formatli(gun)));
            return json(a);
        }
        if (m(s, "KurulGundem") || m(s, "*", "*", "KurulGundemIKN")) {
            JSONArray a = new JSONArray();
            for (JSONObject k : liste("KurulKararlari")) {
                if (s.length == 1 ? !k.getString("ToplantiTarihi").equals(g.optString("gundemTarihi")) : !k.getString("IKN").equals(s[0] + "/" + s[1])) continue;
                JSONObject i = ihale(k.getString("IKN"));
                a.put(new JSONObject().put("GundemId", k.getString("GundemId")).put("IhaleAdi", i.getString("IhaleAdi")).put("Idare", i.getString("IdareAdi"))
                        .put("Basvuran", k.getString("Sikayetci")).put("IhaleNo", k.getString("IKN")));
            }
            return json(a);
        }
        if (m(s, "KurulKararTutanak", "*")) {
            JSONObject k = bul(liste("KurulKararlari"), "GundemId", s[1]);
            if (k == null) return YOK;
            JSONObject i = ihale(k.getString("IKN"));
            return json(kopya(k, "ToplantiNo", "GundemNo", "KararTarihi", "KararNo", "KararId", "Sikayetci", "Karar").put("ToplantiTarihi", formatli(k.getString("ToplantiTarihi")))
                    .put("IhaleyiYapanIdare", i.getString("IdareAdi")).put("IhaleKayitNo", k.getString("IKN")).put("IsinAdi", i.getString("IhaleAdi"))
                    .put("KararAdres", adres + "KurulKarari?KararId=" + k.getString("KararId")).put("UniqueName", k.getString("KararNo").replace("/", "_") + ".pdf"));
        }
        if (m(s, "KurulKarar", "Stream", "*")) {
            JSONObject k = bul(liste("KurulKararlari"), "KararId", s[2]);
            if (k == null) return YOK;
            JSONObject i = ihale(k.getString("IKN"));
            return dosya("application/pdf", pdf("Kamu İhale Kurulu Kararı " + k.getString("KararNo"), "Toplantı No: " + k.getString("ToplantiNo") + "  Gündem No: " + k.getString("GundemNo"),
                    "Karar Tarihi: " + k.getString("KararTarihi"), "Şikayetçi: " + k.getString("Sikayetci"), "İhaleyi Yapan İdare: " + i.getString("IdareAdi"),
                    "İhale: " + k.getString("IKN") + " " + i.getString("IhaleAdi"), k.getString("Karar")));
        }
        if (m(s, "SikayetBasvuru", "Arama")) {
            JSONArray a = new JSONArray();
            for (JSONObject k : liste("Sikayetler")) {
                if (!k.getString("IKN").equals(g.getString("Yil") + "/" + g.getString("IhaleKayitNo"))) continue;
                JSONObject i = ihale(k.getString("IKN")), karar = sonKarar(k);
                a.put(new JSONObject().put("SikayetBasvuruId", k.getString("SikayetBasvuruId")).put("IhaleKayitNo", k.getString("IKN")).put("Idare", i.getString("IdareAdi"))
                        .put("SikayetciBasvuran", k.getString("Sikayetci")).put("Ihale", i.getString("IhaleAdi")).put("KurumKayitTarihi", k.getString("KurumKayitTarihi"))
                        .put("KararId", karar == null ? "null" : karar.getString("KararId")).put("KararNo", karar == null ? "null" : karar.getString("KararNo")));
            }
            return json(new JSONObject().put("IslemSonucKodu", a.length() > 0 ? "EDV09.000" : "EDV09.002").put("SikayetBasvuruListesi", a));
        }
        if (m(s, "SikayetBasvuru", "Detay")) {
            JSONObject k = bul(liste("Sikayetler"), "SikayetBasvuruId", g.getString("SikayetBasvuruId"));
            if (k == null) return YOK;
            JSONObject i = ihale(k.getString("IKN"));
            String[] tu = i.getString("IhaleKapsamTurUsul").split(" / ");
            JSONArray dosyalar = new JSONArray();
            for (JSONObject a : liste(k.getJSONArray("Asamalar"))) {
                JSONObject karar = bul(liste("KurulKararlari"), "KararId", a.getString("KurulKararId"));
                if (karar != null) dosyalar.put(karar.getString("KararNo").replace("/", "_"));
            }
            return json(new JSONObject().put("IncelemeSureci", k.getString("IncelemeSureci"))
                    .put("BasvuruBilgileri", new JSONObject().put("BasvuruNiteligi", k.getString("Nitelik")).put("BasvuraninStatusu", k.getString("Statu"))
                            .put("BasvuraninEhliyeti", k.getString("Ehliyet")).put("BasvuranIleIlgisi", k.getString("Ilgi")).put("BasvuranAdiSoyadiUnvani", k.getString("Sikayetci"))
                            .put("SikayetTarihi", k.getString("SikayetTarihi")).put("EvrakNo", k.getString("EvrakNo")).put("DilekceTarihi", k.getString("DilekceTarihi"))
                            .put("YatirilanBasvuruBedeli", "<b>" + NumberFormat.getNumberInstance(TR).format(basvuruBedeli(i.getLong("YaklasikMaliyet"))) + " TL</b>"))
                    .put("IhaleDetayBilgileri", new JSONObject().put("IhaleOzetBilgileri", new JSONObject().put("IhaleyiYapanIdare", i.getString("IdareAdi"))
                                    .put("IhaleKayitNo", i.getString("IKN")).put("IhaleAdi", i.getString("IhaleAdi")).put("IhaleTuru", tu[1]).put("IhaleUsulu", tu[2]))
                            .put("BagliOldEnUstIdare", i.getString("BagliOlduguEnUstIdare")).put("BagliOldIdare", i.getString("BagliOlduguIdare"))
                            .put("IhaleNiteligi", String.join(", ", liste2(i.getJSONArray("Kalemler")))).put("IhaleMiktari", i.getJSONArray("Kalemler").length() + " kalem"))
                    .put("KurulKararSurecBilgileri", k.getJSONArray("Asamalar")).put("KurulKararDosyaAdi", dosyalar));
        }
        if (m(s, "MevzuatArama")) {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject d : liste("Mevzuat"))
                if (icerir(d.getString("DokumanBaslik") + " " + d.getString("Ozet"), g.getString("Kelime"), 1)) l.add(d);
            return json(new JSONObject().put("IslemSonucKodu", l.isEmpty() ? "EDV09.002" : "EDV09.000").put("ToplamKayitSayisi", l.size())
                    .put("MevzuatSonucListesi", sayfa(l, g.getInt("PageSize"), g.getInt("PageNo") - 1)));
        }
        if (m(s, "MevzuatArama", "Stream", "*")) {
            JSONObject d = bul(liste("Mevzuat"), "DokumanID", s[2]);
            if (d == null) return YOK;
            String[] satirlar = {(d.getInt("KanunNo") > 0 ? "Kanun No: " + d.getInt("KanunNo") + "  " : "") + "Resmi Gazete Tarihi: " + d.getString("ResmiGazeteTarih"), d.getString("Ozet")};
            return d.getString("DocumentType").equals(".docx") ? dosya("application/vnd.openxmlformats-officedocument.wordprocessingml.document", docx(d.getString("DokumanBaslik"), satirlar))
                    : dosya("application/pdf", pdf(d.getString("DokumanBaslik"), satirlar));
        }
        if (m(s, "YasakliSorgula")) {
            JSONArray a = new JSONArray();
            for (JSONObject y : liste("Yasaklilar"))
                if (icerir(y.getString("YasaklananAdSoyadFirmaAdi"), g.optString("YasaklananinAdi"), 0) && ayni(y, "YasaklananTckn", g.optString("TcKimlikNo"))
                        && ayni(y, "YasaklananVergiNo", g.optString("VergiNo"))) a.put(y);
            return json(new JSONObject().put("IslemSonucKodu", a.length() > 0 ? "EDV09.000" : "EDV09.002").put("YasakliBilgisi", a));
        }
        return YOK;
    }

    /** IhaleArama: filters by every field of the request and sorts by orderBy (IKN descending by default). */
    private List<JSONObject> ara(JSONObject g) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", TR), sirala = new SimpleDateFormat("yyyyMMddHHmm", TR);
        String sira = g.optString("orderBy");
        TreeMap<String, JSONObject> sonuc = new TreeMap<>();
        for (JSONObject t : liste("Ihaleler")) {
            List<JSONObject> ilan = ilanlar(t, "Ihale");
            String ilanTarihi = ilan.isEmpty() ? "" : ilan.get(0).getString("IlanTarihi"), usul = g.optString("ihaleUsulu", "0"), icerik = g.optString("icerik");
            int opsiyon = g.optInt("ihaleBilgiOpsiyon", 0);
            String alan = opsiyon == 0 ? t.getString("IhaleAdi") : opsiyon == 2 ? String.join(" ", liste2(t.getJSONArray("Kalemler")))
                    : t.getString("IhaleAdi") + " " + t.getString("IsinYeri") + " " + t.getJSONArray("Ilanlar");
            if (!g.optString("iknYili", "0").equals("0") && !t.getString("IKN").equals(g.getString("iknYili") + "/" + g.getString("iknSayi"))) continue;
            if (!g.optString("ihaleTuru", "-1").equals("-1") && !g.getString("ihaleTuru").equals(t.getString("IhaleTipi"))) continue;
            if (!g.optString("ilKod", "0").equals("0") && !g.getString("ilKod").equals(t.getString("IlKod"))) continue;
            if (!g.optString("ihaleDurumu", "0").equals("0") && !g.getString("ihaleDurumu").equals(t.getString("Durum"))) continue;
            if (!g.optString("yasaKapsam", "0").equals("0") && !g.getString("yasaKapsam").equals(t.getString("Kapsam"))) continue;
            if (!usul.equals("0") && !usul.equals(t.getString("Usul")) && !(usul.equals("3") && t.getInt("Usul") / 10 == 3)) continue;
            if (!icerik.isEmpty() && !icerir(alan, icerik, g.optInt("ihaleBilgiSecim", 0))) continue;
            if (!aralikta(tarih(t.getString("IhaleTarihi")), f, g.optString("ihaleTarihiBaslangic"), g.optString("ihaleTarihiBitis"))) continue;
            if (!aralikta(ilanTarihi.isEmpty() ? null : tarih(ilanTarihi), f, g.optString("ilanTarihiBaslangic"), g.optString("ilanTarihiBitis"))) continue;
            String anahtar = anahtarsiz(sira) ? "" : sira.equals("idareAdi") ? t.getString("IdareAdi") : sira.equals("ihaleTipi") ? String.format("%03d", t.getInt("IhaleTipi"))
                    : sira.equals("ihaleUsul") ? String.format("%03d", t.getInt("Usul")) : sirala.format(tarih(t.getString("IhaleTarihi")));
            sonuc.put(anahtar + t.getString("IKN"), ihaleBilgisi(t));
        }
        List<JSONObject> l = new ArrayList<>(sonuc.values());
        if (anahtarsiz(sira)) Collections.reverse(l);
        return l;
    }

    private static boolean anahtarsiz(String sira) { return !sira.matches("idareAdi|ihaleTipi|ihaleUsul|ihaleTarih"); }

    private static boolean aralikta(Date d, SimpleDateFormat f, String bas, String bit) throws Exception {
        if (bas.isEmpty() && bit.isEmpty()) return true;
        return d != null && (bas.isEmpty() || !d.before(f.parse(bas))) && (bit.isEmpty() || !d.after(f.parse(bit)));
    }

    /** secim 0: the text as typed, 1: every word, 2: any word (case-insensitive, Turkish). */
    static boolean icerir(String alan, String aranan, int secim) throws Exception {
        String a = alan.toLowerCase(TR), k = aranan.trim().toLowerCase(TR);
        if (secim == 0 || k.isEmpty()) return a.contains(k);
        for (String w : k.split("\\s+")) if (a.contains(w) == (secim == 2)) return secim == 2;
        return secim == 1;
    }

    private static boolean ayni(JSONObject o, String alan, String deger) throws Exception { return deger.isEmpty() || o.getString(alan).equals(deger); }

    private static String formatli(String gun) throws Exception { return gun.substring(8) + "." + gun.substring(5, 7) + "." + gun.substring(0, 4); }

    private static JSONObject sonKarar(JSONObject sikayet) throws Exception {
        JSONObject k = null;
        for (JSONObject a : liste(sikayet.getJSONArray("Asamalar"))) {
            JSONObject x = bul(liste("KurulKararlari"), "KararId", a.getString("KurulKararId"));
            if (x != null) k = x;
        }
        return k;
    }

    /** Complaint fee band of the approximate cost (SinirDegerler). */
    static long basvuruBedeli(long ym) throws Exception {
        JSONObject d = veri.getJSONObject("SinirDegerler");
        int n = ym < d.getLong("Sikayet_1") ? 1 : ym < d.getLong("Sikayet_2") ? 2 : ym < d.getLong("Sikayet_3") ? 3 : 4;
        return d.getLong("Sikayet_" + n + "_Bedel");
    }

    static String dokumanAdi(JSONObject t, JSONObject d) throws Exception { return t.getString("IKN").replace("/", "_") + "_" + d.getString("Id") + ".pdf"; }

    static byte[] dokuman(JSONObject t, JSONObject d) throws Exception {
        return pdf(d.getString("Aciklama"), t.getString("IKN") + " " + t.getString("IhaleAdi"), t.getString("IdareAdi"), "Doküman tarihi: " + d.getString("Tarih"),
                "İhale tarihi: " + t.getString("IhaleTarihi") + ", " + t.getString("IhaleYer"));
    }

    private static byte[] teknik(JSONObject t, JSONObject d) throws Exception {
        return pdf(d.getString("Ad").replace(".pdf", ""), t.getString("IKN") + " " + t.getString("IhaleAdi"), "Kalemler: " + String.join(", ", liste2(t.getJSONArray("Kalemler"))),
                "İşin yapılacağı yer: " + t.getString("IsinYeri"));
    }

    private static String bultenAdi(JSONObject b) throws Exception {
        return TIPLER[b.getInt("IhaleTipi")] + (b.getBoolean("SonucMu") ? "_Sonuc_" : "_Bulten_") + b.getString("BultenTarihi").replace(".", "");
    }

    /** Bulletin zip: tenders of that type with a tender notice, or (SonucMu) with result notices and their winners. */
    private static byte[] bulten(JSONObject b) throws Exception {
        List<String> satir = new ArrayList<>();
        for (JSONObject t : liste("Ihaleler")) {
            if (t.getInt("IhaleTipi") != b.getInt("IhaleTipi")) continue;
            for (JSONObject i : liste(t.getJSONArray("Ilanlar")))
                if (i.getString("Tur").equals(b.getBoolean("SonucMu") ? "Sonuc" : "Ihale"))
                    satir.add(t.getString("IKN") + " " + t.getString("IhaleAdi") + " - " + t.getString("IdareAdi") + " (" + i.getString("Tarih") + ")" + (i.has("Kazanan") ? " Yüklenici: " + i.getString("Kazanan") : ""));
        }
        String ad = bultenAdi(b);
        return zip(ad + ".pdf", pdf("Kamu İhale Bülteni " + b.getString("BultenTarihi") + " - " + TIPLER[b.getInt("IhaleTipi")] + (b.getBoolean("SonucMu") ? " Sonuç İlanları" : " İhale İlanları"),
                satir.toArray(new String[0])));
    }
}
