-- PostgreSQL schema of the database input and output (-input database, -output database).
-- Columns follow the schema enums; text is varchar, numbers numeric, dates date.

-- input: hospital case documents (Doklady02Schema)
CREATE TABLE IF NOT EXISTS pgp_doklady02 (
    id_poj varchar,
    id_zp numeric,
    idzz varchar,
    id_dokladu varchar,
    odb varchar,
    datum_pri date,
    datum_pro date,
    datum_nar date,
    veklet numeric,
    vekden numeric,
    pohlavi numeric,
    hmotnost numeric,
    gest_vek numeric,
    prijeti varchar,
    dru_pri varchar,
    duv_pri varchar,
    ukonceni varchar,
    dg_zakladni varchar,
    dg_vedlejsi1 varchar, dg_vedlejsi_typ1 varchar,
    dg_vedlejsi2 varchar, dg_vedlejsi_typ2 varchar,
    dg_vedlejsi3 varchar, dg_vedlejsi_typ3 varchar,
    dg_vedlejsi4 varchar, dg_vedlejsi_typ4 varchar,
    dg_vedlejsi5 varchar, dg_vedlejsi_typ5 varchar,
    dg_vedlejsi6 varchar, dg_vedlejsi_typ6 varchar,
    dg_vedlejsi7 varchar, dg_vedlejsi_typ7 varchar,
    dg_vedlejsi8 varchar, dg_vedlejsi_typ8 varchar,
    dg_vedlejsi9 varchar, dg_vedlejsi_typ9 varchar,
    dg_vedlejsi10 varchar, dg_vedlejsi_typ10 varchar,
    dg_vedlejsi11 varchar, dg_vedlejsi_typ11 varchar,
    dg_vedlejsi12 varchar, dg_vedlejsi_typ12 varchar,
    dg_vedlejsi13 varchar, dg_vedlejsi_typ13 varchar,
    dg_vedlejsi14 varchar, dg_vedlejsi_typ14 varchar,
    dg_vedlejsi15 varchar, dg_vedlejsi_typ15 varchar,
    dg_vedlejsi16 varchar, dg_vedlejsi_typ16 varchar,
    dg_vedlejsi17 varchar, dg_vedlejsi_typ17 varchar,
    dg_vedlejsi18 varchar, dg_vedlejsi_typ18 varchar,
    dg_vedlejsi19 varchar, dg_vedlejsi_typ19 varchar,
    dg_vedlejsi20 varchar, dg_vedlejsi_typ20 varchar,
    dg_vedlejsi21 varchar, dg_vedlejsi_typ21 varchar,
    dg_vedlejsi22 varchar, dg_vedlejsi_typ22 varchar,
    dg_vedlejsi23 varchar, dg_vedlejsi_typ23 varchar,
    dg_vedlejsi24 varchar, dg_vedlejsi_typ24 varchar,
    dg_vedlejsi25 varchar, dg_vedlejsi_typ25 varchar,
    dg_vedlejsi26 varchar, dg_vedlejsi_typ26 varchar,
    dg_vedlejsi27 varchar, dg_vedlejsi_typ27 varchar,
    dg_vedlejsi28 varchar, dg_vedlejsi_typ28 varchar,
    dg_vedlejsi29 varchar, dg_vedlejsi_typ29 varchar,
    dg_vedlejsi30 varchar, dg_vedlejsi_typ30 varchar,
    upv numeric,
    run_id numeric
);

-- input: other documents (Doklady06Schema)
CREATE TABLE IF NOT EXISTS pgp_doklady06 (
    id_poj varchar,
    id_zp numeric,
    idzz varchar,
    id_dokladu varchar,
    drudok varchar,
    odb varchar,
    icp_zad varchar,
    odb_zad varchar,
    datum_zad date,
    run_id numeric
);

-- input: document items (PolozkySchema)
CREATE TABLE IF NOT EXISTS pgp_polozky (
    idzz varchar,
    id_zp numeric,
    id_dokladu varchar,
    den date,
    typ numeric,
    kod varchar,
    mno numeric,
    run_id numeric
);

-- output: one grouper input row per hospital case (GrouperInputSchema)
CREATE TABLE IF NOT EXISTS czdrg_vstupni_veta (
    id_poj varchar,
    id_pripadu varchar,
    id_zp numeric,
    idzz varchar,
    odb_pri varchar,
    odb_pro varchar,
    datum_pri date,
    datum_pro date,
    los numeric,
    veklet numeric,
    vekden numeric,
    pohlavi numeric,
    hmotnost numeric,
    gest_vek numeric,
    prijeti varchar,
    dru_pri varchar,
    duv_pri varchar,
    ukonceni varchar,
    dg_hlavni varchar,
    dg_vedlejsi1 varchar, dg_vedlejsi_typ1 varchar,
    dg_vedlejsi2 varchar, dg_vedlejsi_typ2 varchar,
    dg_vedlejsi3 varchar, dg_vedlejsi_typ3 varchar,
    dg_vedlejsi4 varchar, dg_vedlejsi_typ4 varchar,
    dg_vedlejsi5 varchar, dg_vedlejsi_typ5 varchar,
    dg_vedlejsi6 varchar, dg_vedlejsi_typ6 varchar,
    dg_vedlejsi7 varchar, dg_vedlejsi_typ7 varchar,
    dg_vedlejsi8 varchar, dg_vedlejsi_typ8 varchar,
    dg_vedlejsi9 varchar, dg_vedlejsi_typ9 varchar,
    dg_vedlejsi10 varchar, dg_vedlejsi_typ10 varchar,
    dg_vedlejsi11 varchar, dg_vedlejsi_typ11 varchar,
    dg_vedlejsi12 varchar, dg_vedlejsi_typ12 varchar,
    dg_vedlejsi13 varchar, dg_vedlejsi_typ13 varchar,
    dg_vedlejsi14 varchar, dg_vedlejsi_typ14 varchar,
    dg_vedlejsi15 varchar, dg_vedlejsi_typ15 varchar,
    dg_vedlejsi16 varchar, dg_vedlejsi_typ16 varchar,
    dg_vedlejsi17 varchar, dg_vedlejsi_typ17 varchar,
    dg_vedlejsi18 varchar, dg_vedlejsi_typ18 varchar,
    dg_vedlejsi19 varchar, dg_vedlejsi_typ19 varchar,
    dg_vedlejsi20 varchar, dg_vedlejsi_typ20 varchar,
    dg_vedlejsi21 varchar, dg_vedlejsi_typ21 varchar,
    dg_vedlejsi22 varchar, dg_vedlejsi_typ22 varchar,
    dg_vedlejsi23 varchar, dg_vedlejsi_typ23 varchar,
    dg_vedlejsi24 varchar, dg_vedlejsi_typ24 varchar,
    dg_vedlejsi25 varchar, dg_vedlejsi_typ25 varchar,
    dg_vedlejsi26 varchar, dg_vedlejsi_typ26 varchar,
    dg_vedlejsi27 varchar, dg_vedlejsi_typ27 varchar,
    dg_vedlejsi28 varchar, dg_vedlejsi_typ28 varchar,
    dg_vedlejsi29 varchar, dg_vedlejsi_typ29 varchar,
    dg_vedlejsi30 varchar, dg_vedlejsi_typ30 varchar,
    krit_vyk1 varchar, krit_vyk_poc1 numeric,
    krit_vyk2 varchar, krit_vyk_poc2 numeric,
    krit_vyk3 varchar, krit_vyk_poc3 numeric,
    krit_vyk4 varchar, krit_vyk_poc4 numeric,
    krit_vyk5 varchar, krit_vyk_poc5 numeric,
    krit_vyk6 varchar, krit_vyk_poc6 numeric,
    krit_vyk7 varchar, krit_vyk_poc7 numeric,
    krit_vyk8 varchar, krit_vyk_poc8 numeric,
    krit_vyk9 varchar, krit_vyk_poc9 numeric,
    krit_vyk10 varchar, krit_vyk_poc10 numeric,
    krit_vyk11 varchar, krit_vyk_poc11 numeric,
    krit_vyk12 varchar, krit_vyk_poc12 numeric,
    krit_vyk13 varchar, krit_vyk_poc13 numeric,
    krit_vyk14 varchar, krit_vyk_poc14 numeric,
    krit_vyk15 varchar, krit_vyk_poc15 numeric,
    krit_vyk16 varchar, krit_vyk_poc16 numeric,
    krit_vyk17 varchar, krit_vyk_poc17 numeric,
    krit_vyk18 varchar, krit_vyk_poc18 numeric,
    krit_vyk19 varchar, krit_vyk_poc19 numeric,
    krit_vyk20 varchar, krit_vyk_poc20 numeric,
    krit_vyk21 varchar, krit_vyk_poc21 numeric,
    krit_vyk22 varchar, krit_vyk_poc22 numeric,
    krit_vyk23 varchar, krit_vyk_poc23 numeric,
    krit_vyk24 varchar, krit_vyk_poc24 numeric,
    krit_vyk25 varchar, krit_vyk_poc25 numeric,
    upv numeric,
    zup1 varchar, zup_mno1 numeric,
    zup2 varchar, zup_mno2 numeric,
    zup3 varchar, zup_mno3 numeric,
    zup4 varchar, zup_mno4 numeric,
    zup5 varchar, zup_mno5 numeric,
    zup6 varchar, zup_mno6 numeric,
    zup7 varchar, zup_mno7 numeric,
    zup8 varchar, zup_mno8 numeric,
    zup9 varchar, zup_mno9 numeric,
    zup10 varchar, zup_mno10 numeric,
    zup11 varchar, zup_mno11 numeric,
    zup12 varchar, zup_mno12 numeric,
    zup13 varchar, zup_mno13 numeric,
    zup14 varchar, zup_mno14 numeric,
    zup15 varchar, zup_mno15 numeric,
    oz_dny numeric,
    rhb_dny numeric,
    ps_dny numeric,
    krn_dny numeric,
    pop_dny numeric,
    dia_dny numeric,
    hru_dny numeric,
    bri_dny numeric,
    zlu_dny numeric,
    hrd_dny numeric,
    oko_dny numeric,
    srd_dny numeric,
    cev_dny numeric,
    hdl_dny numeric,
    rezerva varchar,
    verze_p varchar,
    chyba_p numeric,
    kp1 numeric,
    kp2 numeric,
    kp3 numeric,
    kp4 numeric,
    kp5 numeric,
    kp6 numeric,
    kp7 numeric,
    kp8 numeric,
    kp9 numeric,
    kp10 numeric,
    run_id numeric
);

-- output with tempDb: doklady06 outside every case (Vyrazene06Schema)
CREATE TABLE IF NOT EXISTS pgp_doklady06_vyrazene_dle_data (
    id_dokladu varchar,
    id_pripadu varchar,
    run_id numeric
);

-- output with tempDb: excluded extramural doklady06 (Vyrazene06Schema)
CREATE TABLE IF NOT EXISTS pgp_doklady06_vyrazene_extramuralni (
    id_dokladu varchar,
    id_pripadu varchar,
    run_id numeric
);

-- output with tempDb: excluded intramural doklady06 (Vyrazene06Schema)
CREATE TABLE IF NOT EXISTS pgp_doklady06_vyrazene_intramuralni (
    id_dokladu varchar,
    id_pripadu varchar,
    run_id numeric
);

-- output with tempDb: excluded unclear doklady06 (Vyrazene06Schema)
CREATE TABLE IF NOT EXISTS pgp_doklady06_vyrazene_nejasnepriraditelna (
    id_dokladu varchar,
    id_pripadu varchar,
    run_id numeric
);

-- output with tempDb: documents assigned to cases (Vyrazene06Schema)
CREATE TABLE IF NOT EXISTS pgp_doklady_pripadu (
    id_dokladu varchar,
    id_pripadu varchar,
    run_id numeric
);

-- output with tempDb: items dated outside their case (DokladyMimoHPSchema)
CREATE TABLE IF NOT EXISTS pgp_doklady_mimo_HP (
    id_dokladu varchar,
    id_pripadu varchar,
    den date,
    den_zah date,
    den_uko date,
    run_id numeric
);

-- output with tempDb: therapeutic days (TerapeutickeDnySchema)
CREATE TABLE IF NOT EXISTS pgp_terapeuticke_dny (
    id_pripadu varchar,
    typ varchar,
    den date,
    run_id numeric
);
